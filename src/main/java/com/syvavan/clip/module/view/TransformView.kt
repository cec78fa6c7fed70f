package com.syvavan.clip.module.view

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.syvavan.clip.module.databinding.ActivityBaseVideoEditingV2Binding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.cynevel.lib.utils.LogUtil
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt
import app.editor3.EmojiToVideoListener
import app.ui.EmojiToVideoCallback

class TransformView : View {
    private var downX = 0f
    private var downY = 0f
    private var listener: EmojiToVideoCallback? = null
    private var lastDistance = 0.0
    private var currentDistance = 0.0
    private var scaling = false
    private val lastVector = PointF()
    private val downPointF: PointF = PointF(0f, 0f)
    private val nowPointF: PointF = PointF(0f, 0f)

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * Returning false with no listener, or with three or more pointers, declines the event, so
     * that gesture is not tracked here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (listener == null) {
            return false
        }

        val pointerCount = event.pointerCount

        //大于两个点时，不处理
        if (pointerCount > 2) {
            return false
        }

        // A fresh single-finger press always starts in drag mode, clearing any scaling flag left
        // by an earlier gesture.
        if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_DOWN) {
            if (pointerCount == 1) scaling = false
        }

        //大于等于两个点时处理
        if (pointerCount == 2) {
            scaling = true
            // The second finger's press records the baseline distance and vector that the first
            // move event is compared against.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                val x = event.getX(0) - event.getX(1)
                val y = event.getY(0) - event.getY(1)
                lastDistance = sqrt((x * x + y * y).toDouble())
                lastVector[x] = y
            } else if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                val x = event.getX(0) - event.getX(1)
                val y = event.getY(0) - event.getY(1)
                // The angle is taken as atan2(dx, dy) for both the previous and current vectors,
                // so degree is the change between two consecutive move events, not since the
                // gesture began. Example: (0,100) gives 0°, then (100,100) gives 45°, so degree =
                // 45.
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
                // Scale is incremental per move event. Example: fingers 100px apart, then 120px,
                // gives scale 1.2.
                val scale = (currentDistance / lastDistance).toFloat()
                val degree = nowAngle - degrees
                if (listener != null) {
                    // The listener must be an EmojiToVideoListener, or this cast throws.
                    val handler = listener as EmojiToVideoListener
                    LogUtil.i(handler.activity.tag, "onScaleAndRotate scale: $scale degree: $degree")
                    // The clip index is selectedPosition - 1. If it is null or negative,
                    // ensureSelection is called and the index is read again. A missing selector
                    // ends with clip 0.
                    var position: Int? = handler.activity.cartoonTrack!!.selector?.let { it.selectedPosition - 1 }
                    // Fall back to selecting a clip when no valid clip is selected
                    if (position == null || position < 0) {
                        position = handler.activity.cartoonTrack!!.selector?.let {
                            it.ensureSelection()
                            it.selectedPosition - 1
                        }
                    }
                    LogUtil.i(handler.activity.tag, "onScaleAndRotate position: $position")
                    val scaleValue = scale.toDouble()
                    val animation = NvsSteamManager.instance.updateAnimalClip(
                        position ?: 0,
                        scaleX = scaleValue,
                        scaleY = scaleValue,
                        rotation = degree.toDouble()
                    )
                    handler.activity.cartoonTrack!!.selector?.currentClip()?.animation = animation
                    NvsSteamManager.instance.preview()
                }
                // Rebasing on each move keeps scale and degree as deltas from the last event.
                lastDistance = currentDistance
                lastVector[x] = y
            }
        } else if (scaling) {
            if (event.action == MotionEvent.ACTION_UP) {
                scaling = false

                val curPointF = PointF(event.x, event.y)
                LogUtil.i((listener as EmojiToVideoListener).activity.tag, "onTouchUp curPoint: $curPointF")
            }
        } else {
            val x = event.x
            val y = event.y

            // Overwritten on every event, so these hold the current point, not the press point.
            downX = x
            downY = y

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val currentTimeMillis = System.currentTimeMillis()
                    downPointF.set(x, y)
                    val curPointF = PointF(x, y)
                    val handler = listener as EmojiToVideoListener
                    LogUtil.i(handler.activity.tag, "onTouchDown curPoint: $curPointF")
                    // Hide this view when the touch lands inside one of the regions
                    for (region in handler.activity.regionManager.regions) {
                        if (region.contains(curPointF.x, curPointF.y)) {
                            (handler.activity.binding as ActivityBaseVideoEditingV2Binding).transformView.visibility =
                                View.GONE
                            break
                        }
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = downX - downPointF.x
                    val dy = downY - downPointF.y
                    val pow = dx.toDouble().pow(2.0)
                    val distance = sqrt(pow + dy.toDouble().pow(2.0))
                    nowPointF.set(x, y)
                    val handler = listener as EmojiToVideoListener
                    LogUtil.i(handler.activity.tag, "onDrag prePointF: $downPointF nowPointF: $nowPointF")
                    // downPointF holds the previous event's point, so the offset is the movement
                    // since the last move. Example: (100,100) to (103,98) gives (3,-2).
                    val offsetX = nowPointF.x - downPointF.x
                    val offsetY = nowPointF.y - downPointF.y
                    // A move with no displacement skips the engine update and preview.
                    if (offsetX != 0f || offsetY != 0f) {
                        var position: Int? = handler.activity.cartoonTrack!!.selector?.let { it.selectedPosition - 1 }
                        // Fall back to selecting a clip when no valid clip is selected
                        if (position == null || position < 0) {
                            position = handler.activity.cartoonTrack!!.selector?.let {
                                it.ensureSelection()
                                it.selectedPosition - 1
                            }
                        }
                        LogUtil.i(handler.activity.tag, "onDrag position: $position")
                        val animation = NvsSteamManager.instance.updateAnimalClip(
                            position ?: 0,
                            offsetX.toDouble(),
                            offsetY.toDouble()
                        )
                        handler.activity.cartoonTrack!!.selector?.currentClip()?.animation = animation
                        NvsSteamManager.instance.preview()
                    }
                    downPointF.set(x, y)
                }

                MotionEvent.ACTION_UP -> {
                    val curPointF = PointF(x, y)
                    LogUtil.i((listener as EmojiToVideoListener).activity.tag, "onTouchUp curPoint: $curPointF")
                }

                else -> {}
            }
        }
        // Returning true consumes the whole gesture, so later moves and the up event keep
        // arriving.
        return true
    }

    /**
     * Touches are ignored until this is set to a non-null EmojiToVideoListener.
     */
    fun setOnPipTouchListener(listener: EmojiToVideoCallback?) {
        this.listener = listener
    }
}
