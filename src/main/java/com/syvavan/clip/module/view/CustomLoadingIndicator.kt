/*
 * Draws an endlessly spinning ring: a faint full circle in the indicator color, with either three
 * short arcs or one long arc on top. A ValueAnimator, started on attach and cancelled on detach,
 * turns its 0–1 value into a rotation angle and invalidates the view. onDraw then reads that angle
 * together with the current color, stroke width and type.
 */
package com.syvavan.clip.module.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.syvavan.clip.module.R
import com.cynevel.lib.Global

class CustomLoadingIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND  // 圆角线帽
        strokeWidth = 6f  // 默认线条宽度
    }
    private var rotation = 0f
    private var strokeWidth = Global.getDimension(com.syvavan.libcore.R.dimen.dp_2)
    private val sweepRatio = 0.75f
    private var animationDuration = 800L
    private var color = ContextCompat.getColor(context, R.color.color_loading)

    //需要画3段，每段画45度，每段默认间隔120度（值为2时），其他值画单段
    private var progressType = 2

    /**
     * One cycle maps 0–1 onto 0–360 degrees, so at 800 ms the ring makes one full turn every 800
     * ms, repeating until cancelled.
     */
    private val animator =
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animationDuration
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animation ->
                rotation = (animation.animatedValue as Float) * 360f
                invalidate()
            }
        }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.CustomLoadingIndicator).apply {
            progressType = getInt(R.styleable.CustomLoadingIndicator_progressType, 2)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!animator.isRunning) {
            animator.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The stroke is centered on the path, so half its width comes off each side; a 48×48 view
        // with stroke 6 gives radius 21 and an outer edge at 24.
        val radius = (minOf(width, height) - strokeWidth) / 2f
        val centerX = width / 2f
        val centerY = height / 2f

        canvas.save()

        // 绘制背景圆环（浅色）
        paint.strokeWidth = strokeWidth
        // Keeps the RGB of color and replaces its alpha with 0.2 × 255 = 51, making the background
        // ring about 20% opaque.
        paint.color = (color and 0x00FFFFFF) or ((0.2f * 0xFF).toInt() shl 24)
        canvas.drawCircle(centerX, centerY, radius, paint)

        // 绘制前景加载指示器（深色）
        paint.color = color
        if (progressType == 2) {
            // 绘制三个间隔120度的圆弧
            for (i in 0 until 3) {
                // Arcs start at rotation, rotation+120 and rotation+240, each sweeping 45 degrees,
                // so the three dashes are evenly spaced.
                val startAngle = rotation + i * 120f
                canvas.drawArc(
                    centerX - radius, centerY - radius,
                    centerX + radius, centerY + radius,
                    startAngle, 45f, false, paint
                )
            }
        } else {
            // 单个进度条
            canvas.drawArc(
                centerX - radius, centerY - radius,
                centerX + radius, centerY + radius,
                rotation, sweepRatio * 360, false, paint
            )
        }

        canvas.restore()
    }

    // 可访问的属性方法
    fun setAnimationDuration(duration: Long) {
        this.animationDuration = duration
        // The animator's duration is updated too, since it was fixed from animationDuration at
        // construction.
        animator.duration = duration
    }

    fun setColor(newColor: Int) {
        this.color = newColor
    }

    fun setProgressType(type: Int) {
        this.progressType = type
    }

    fun setStrokeWidth(width: Float) {
        this.strokeWidth = width
        paint.strokeWidth = width
    }
}
