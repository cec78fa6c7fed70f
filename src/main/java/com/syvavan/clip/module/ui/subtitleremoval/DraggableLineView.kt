/*
 * A custom View that draws a draggable vertical line, capped with dots at top and bottom, and maps
 * its horizontal place to a 0–1000 scale used to seek video. Dragging moves the line, pauses the
 * shared NvsSteamManager if it was playing and previews the matching frame. Releasing resumes
 * playback when the drag paused it. That handoff goes through the resumeAfterScroll flag on the
 * binding reached from onScrollTouchListener, and setPosition lets other code place the line on
 * the same scale.
 */
package com.syvavan.clip.module.ui.subtitleremoval

import app.blur.BindingHolder
import app.blur.ScrollTouchListener

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.cynevel.lib.utils.LogUtil

class DraggableLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var linePosition = 0f
    private var lastTouchX = 0f
    
    /**
     * The setter pushes the new colour into linePaint and redraws the view.
     */
    var lineColor: Int = Color.WHITE
        set(value) {
            field = value
            linePaint.color = value
            invalidate()
        }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = lineColor
        strokeWidth = 2f * resources.displayMetrics.density  // 2dp转换为像素
    }
    var onScrollTouchListener: ScrollTouchListener? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each dot's radius is half the stroke width, so each cap is exactly as wide as the line.
        val circleRadius = linePaint.strokeWidth / 2
        
        // 绘制垂直线
        canvas.drawLine(
            linePosition,
            0f, // 从顶部开始
            linePosition,
            height.toFloat(), // 到底部结束
            linePaint
        )
        
        // 在顶部绘制圆
        canvas.drawCircle(
            linePosition,
            0f,  // 圆心在顶部
            circleRadius,
            linePaint
        )
        
        // 在底部绘制圆
        canvas.drawCircle(
            linePosition,
            height.toFloat(),  // 圆心在底部
            circleRadius,
            linePaint
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves by the change since the last event rather than jumping to the finger, so
                // grabbing near the line does not snap it under the finger.
                val dx = event.x - lastTouchX
                linePosition = (linePosition + dx).coerceIn(0f, width.toFloat())
                lastTouchX = event.x
                invalidate()
                // Per-mille of the width. At width 500 with the line at 250 this is 500, and with
                // a duration of 10000 the seek time is 5000.
                val position = (linePosition / width.toFloat() * 1000).toInt()
                val listener = onScrollTouchListener
                if (listener != null) {
                    // 拖动时暂停播放，并预览对应时间点的画面
                    val host = (listener as BindingHolder).binding
                    val seekTime = position / 1000f * host.videoData!!.duration
                    if (NvsSteamManager.instance.isPlaying) {
                        // The flag is raised only when playback was running, so release restarts
                        // playback only in that case.
                        host.resumeAfterScroll = true
                        NvsSteamManager.instance.pause()
                    }
                    NvsSteamManager.instance.preview(seekTime.toLong(), true)
                }
                return true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                val position = (linePosition / width.toFloat() * 1000).toInt()
                val listener = onScrollTouchListener
                if (listener != null) {
                    val host = (listener as BindingHolder).binding
                    LogUtil.i(host.logTag, "onScrollStop: position:$position")
                    // 拖动前在播放则恢复播放
                    if (host.resumeAfterScroll) {
                        if (!NvsSteamManager.instance.isPlaying) {
                            NvsSteamManager.instance.play()
                        }
                    }
                    host.resumeAfterScroll = false
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    // 设置线的位置
    fun setPosition(position: Int) {
        // Inverse of the drag mapping: 250 at width 400 puts the line at 100 px. Before layout the
        // width is 0, so the line stays at 0.
        linePosition = position.toFloat() / 1000 * width
        invalidate()
    }
}
