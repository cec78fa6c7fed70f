/*
 * Watches every touch on its way to the children without consuming any. It records each
 * first-finger press in lastX and lastY, and while two or more fingers are down it reports the
 * change in distance between the first two pointers as a ratio.
 */
package com.syvavan.clip.module.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Holds the DrawRect over the preview. Records where the last touch went down (a click carries no
 * coordinates) and reports two-finger pinches as a scale factor for the rect.
 */
class DrawRectParentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun interface OnRectScaleListener {
        /** scale is the finger distance now over the distance at the last report. */
        fun onRectScale(scale: Float)
    }

    var lastX = 0f
        private set
    var lastY = 0f
        private set

    private var scaleListener: OnRectScaleListener? = null
    private var lastSpan = 0f

    fun setOnRectScaleListener(listener: OnRectScaleListener?) {
        scaleListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.x
                lastY = ev.y
            }
            // Only the second finger starts a pinch; a third keeps the current base. Example: a
            // span of 100 then 120 reports 1.2, then 150 reports 1.25, so multiplying the reports
            // gives the total scale.
            MotionEvent.ACTION_POINTER_DOWN -> if (ev.pointerCount == 2) lastSpan = span(ev)
            MotionEvent.ACTION_MOVE -> if (ev.pointerCount >= 2 && lastSpan > 0f) {
                val now = span(ev)
                if (now > 0f) {
                    scaleListener?.onRectScale(now / lastSpan)
                    lastSpan = now
                }
            }
            // Any finger lifting ends the pinch; no more reports come until a second finger goes
            // down again.
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> lastSpan = 0f
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun span(ev: MotionEvent): Float =
        Math.hypot((ev.getX(0) - ev.getX(1)).toDouble(), (ev.getY(0) - ev.getY(1)).toDouble()).toFloat()
}
