/*
 * Receives TransformView's gestures as points and deltas; onDrag gets both the previous and the
 * current point, so the step is their difference.
 */
package app.ui

import android.graphics.PointF

/**
 * What TransformView reports of a gesture on the preview (a press, a drag step from the last
 * point, a two-finger scale and turn since the last move, a release).
 */
interface EmojiToVideoCallback {
    fun onTouchDown(point: PointF)

    fun onDrag(prePoint: PointF, nowPoint: PointF)

    fun onScaleAndRotate(scale: Float, degree: Float)

    fun onTouchUp(point: PointF)
}
