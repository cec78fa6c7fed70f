/*
 * Turns raw touch events into callbacks on an EmojiToVideoCallback: one finger yields down, drag
 * and up, and two fingers yield scale and rotation changes. The scaling flag, lastDistance and
 * lastVector carry state from one event to the next. Once a gesture has had two fingers, it stays
 * in scaling mode until its final ACTION_UP, so the finger left behind is never reported as a
 * drag. Nothing is consumed until a listener is set.
 */
package com.syvavan.clip.module.view

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt
import app.ui.EmojiToVideoCallback

class TransformView : View {
    private var downX = 0f
    private var downY = 0f
    private var listener: EmojiToVideoCallback? = null
    /**
     * Distance between the two fingers at the previous two-finger event; each scale is measured
     * against it.
     */
    private var lastDistance = 0.0
    private var currentDistance = 0.0
    /**
     * True from the moment two fingers are down until the last finger lifts; a new single-finger
     * ACTION_DOWN also resets it.
     */
    private var scaling = false
    /**
     * Vector from pointer 1 to pointer 0 at the previous two-finger event, stored as (x, y);
     * rotation is measured against it.
     */
    private val lastVector = PointF()
    private val downPointF: PointF = PointF(0f, 0f)
    private val nowPointF: PointF = PointF(0f, 0f)

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false here, including on ACTION_DOWN, means Android sends no further events of
        // that gesture to this view.
        if (listener == null) {
            return false
        }

        val pointerCount = event.pointerCount

        //大于两个点时，不处理
        if (pointerCount > 2) {
            return false
        }

        if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_DOWN) {
            if (pointerCount == 1) scaling = false
        }

        //大于等于两个点时处理
        if (pointerCount == 2) {
            scaling = true
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                val x = event.getX(0) - event.getX(1)
                val y = event.getY(0) - event.getY(1)
                lastDistance = sqrt((x * x + y * y).toDouble())
                // Kotlin's indexed assignment calls PointF.set(x, y), so this stores the whole
                // vector, not one element.
                lastVector[x] = y
            } else if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                val x = event.getX(0) - event.getX(1)
                val y = event.getY(0) - event.getY(1)
                val degrees =
                    Math.toDegrees(atan2(lastVector.x.toDouble(), lastVector.y.toDouble()))
                        .toFloat()

                //通过反正切函数(atan2的原型为atan2(y, x))计算触摸点的旋转角度
                val s =
                    event.getX(0) - event.getX(1)
                val c =
                    event.getY(0) - event.getY(1)
                val nowAngle = Math.toDegrees(atan2(s.toDouble(), c.toDouble())).toFloat()
                currentDistance = sqrt((x * x + y * y).toDouble())
                // The scale is relative to the previous move, not to the gesture start; for
                // example, fingers 100 px apart and then 120 px apart give 1.2.
                val scale = (currentDistance / lastDistance).toFloat()
                // Both angles use atan2(x, y), so the difference is the turn between moves; for
                // example, a vector of (0, 100) and then (100, 0) gives 0° and then 90°, so the
                // degree is 90.
                val degree = nowAngle - degrees
                listener?.onScaleAndRotate(scale, degree)
                // Updating the baseline makes the next callback report only the change since this
                // event.
                lastDistance = currentDistance
                lastVector[x] = y
            }
        } else if (scaling) {
            // Moves of the remaining finger are dropped, and only its lift ends the scaling
            // gesture.
            if (event.action == MotionEvent.ACTION_UP) {
                scaling = false

                val curPointF = PointF(event.x, event.y)
                listener?.onTouchUp(curPointF)
            }
        } else {
            val x = event.x
            val y = event.y

            // downX/downY always hold the current event's point, so dx/dy measure from the
            // previous event's point kept in downPointF.
            downX = x
            downY = y

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val currentTimeMillis = System.currentTimeMillis()
                    downPointF.set(x, y)
                    val curPointF = PointF(x, y)
                    listener?.onTouchDown(curPointF)
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = downX - downPointF.x
                    val dy = downY - downPointF.y
                    val pow = dx.toDouble().pow(2.0)
                    val distance = sqrt(pow + dy.toDouble().pow(2.0))
                    nowPointF.set(x, y)
                    // downPointF holds the previous event's point, so the listener gets the
                    // movement since the last move.
                    listener?.onDrag(downPointF, nowPointF)
                    downPointF.set(x, y)
                }

                MotionEvent.ACTION_UP -> {
                    val curPointF = PointF(x, y)
                    listener?.onTouchUp(curPointF)
                }

                else -> {}
            }
        }
        // Consuming every handled event keeps the rest of the gesture coming to this view.
        return true
    }

    /**
     * Touches are ignored until this is set to a non-null listener.
     */
    fun setOnPipTouchListener(listener: EmojiToVideoCallback?) {
        this.listener = listener
    }
}
