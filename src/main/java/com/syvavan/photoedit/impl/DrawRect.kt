package com.syvavan.photoedit.impl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.View

/**
 * The selection frame drawn over the poster around the layer being edited. Its corners run
 * top-left, bottom-left, bottom-right, top-right in the poster's coordinates. It takes no touches,
 * so they reach the layers below.
 */
class DrawRect(context: Context) : View(context) {

    val corners = ArrayList<PointF>()
    private var rectVisible = false
    var canTouch = true
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        // The stroke is 2 dp at any density: at density 3 it is 6 px.
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val path = Path()

    fun setDrawRectVisible(visible: Boolean) {
        rectVisible = visible
        invalidate()
    }

    fun setDrawRect(points: List<PointF>) {
        corners.clear()
        corners.addAll(points)
        invalidate()
    }

    fun setCanTouch(canTouch: Boolean) {
        this.canTouch = canTouch
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Hidden, or with fewer than four points, nothing is drawn.
        if (!rectVisible || corners.size < 4) return
        path.reset()
        path.moveTo(corners[0].x, corners[0].y)
        // Edges join the points in list order and close back to the first, so the order must go
        // round the shape, not across it.
        for (i in 1 until corners.size) path.lineTo(corners[i].x, corners[i].y)
        path.close()
        canvas.drawPath(path, paint)
    }
}
