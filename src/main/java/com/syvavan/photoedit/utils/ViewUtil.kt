/*
 * Maps a child view's corners, as drawn, into its parent's coordinates.
 */
package com.syvavan.photoedit.utils

import android.graphics.PointF
import android.view.View

/**
 * View geometry helpers.
 */
object ViewUtil {

    /**
     * The corners of [view] as drawn (its translation, scale and rotation applied) in the coordinates
     * of [parent], its direct parent: top-left, bottom-left, bottom-right, top-right.
     */
    fun computeViewCorners(view: View, parent: View): List<PointF> {
        val w = view.width.toFloat()
        val h = view.height.toFloat()
        // Corner pairs as x, y in the view's own untransformed frame, in the order the result
        // lists them.
        val points = floatArrayOf(0f, 0f, 0f, h, w, h, w, 0f)
        view.matrix.mapPoints(points)
        val corners = ArrayList<PointF>(4)
        for (i in 0 until 4) {
            // The matrix works relative to the view's left and top, so those are added. A 200×100
            // view at (100, 50) with no transform gives top-left (100, 50) and bottom-right (300,
            // 150).
            corners.add(PointF(points[i * 2] + view.left, points[i * 2 + 1] + view.top))
        }
        return corners
    }
}
