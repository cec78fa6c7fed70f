/*
 * Receives every touch event from its owner. lastSpan holds the finger distance at the last
 * report, and zero means no pinch is running. Any finger lifting resets it to zero.
 */
package com.syvavan.photoedit.utils

import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot

/**
 * Two-finger pinch on [view]: each move reports the factor by which the distance between the
 * first two pointers changed since the last report.
 */
class ZoomGestureHelper(private val view: View) {

    private var listener: ((view: View, scaleFactor: Double) -> Unit)? = null
    private var lastSpan = 0.0

    fun setOnScaleListener(listener: (view: View, scaleFactor: Double) -> Unit) {
        this.listener = listener
    }

    fun dispatchTouchEvent(ev: MotionEvent) {
        when (ev.actionMasked) {
            // A third finger going down restarts the base from the current distance of the first
            // two pointers.
            MotionEvent.ACTION_POINTER_DOWN -> lastSpan = span(ev)
            MotionEvent.ACTION_MOVE -> {
                if (ev.pointerCount < 2 || lastSpan <= 0.0) return
                val span = span(ev)
                if (span > 0.0) {
                    // A distance going from 200 to 250 px reports 1.25, and 250 becomes the base
                    // for the next move.
                    listener?.invoke(view, span / lastSpan)
                    lastSpan = span
                }
            }
            // Lifting any finger ends the pinch even if two remain, so nothing more is reported
            // until another finger comes down.
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> lastSpan = 0.0
        }
    }

    private fun span(ev: MotionEvent): Double {
        if (ev.pointerCount < 2) return 0.0
        // Measures between pointer indices 0 and 1, whichever fingers those are at the moment.
        return hypot((ev.getX(0) - ev.getX(1)).toDouble(), (ev.getY(0) - ev.getY(1)).toDouble())
    }
}
