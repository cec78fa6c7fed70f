/*
 * Draws a horizontal rounded bar whose fill width shows progress out of max, with the progress
 * number near the fill's right edge, and lets the user set progress by touching or dragging. Style
 * values and initial numbers come from XML attributes read once in init and copied into three
 * reused Paints. Touch x positions go through updateProgressFromTouch, which stores a value with
 * setProgress and reports it to the listener. setProgress and setMax both invalidate, so onDraw
 * repaints from the current fields.
 */
package com.syvavan.clip.module.ui.act

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.syvavan.clip.module.R
import app.clip.glue.OnProgressChangeListener

class CustomProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    // 进度值与最大值（通过setProgress/setMax修改时校验并刷新绘制）
    private var progress: Int = 0
    private var max: Int = 100

    fun setProgress(progress: Int) {
        // Clamps against the max in effect now; a later setMax does not re-clamp the stored value,
        // which is why onDraw clamps again.
        this.progress = progress.coerceIn(0, max) // 限制进度在[0, max]区间
        invalidate() // 刷新View重绘
    }

    fun setMax(max: Int) {
        // Zero or negative becomes 1, since onDraw divides by max.
        this.max = if (max <= 0) 1 else max // 避免除零异常
        invalidate()
    }

    // 自定义样式属性（可从XML配置）
    private var bgColor: Int = Color.DKGRAY
    private var fillColor: Int = Color.WHITE
    private var textColor: Int = Color.BLACK
    /**
     * These defaults are already in pixels (sp and dp times density), matching what getDimension
     * returns in init; e.g. density 2 gives a 48px radius and 16px text padding.
     */
    private var textSize: Float = resources.displayMetrics.scaledDensity * 14f // 字号（默认14sp）
    private var cornerRadius: Float = resources.displayMetrics.density * 24f // 圆角半径（默认24dp）
    private var textPadding: Float = resources.displayMetrics.density * 8f // 进度文本左右内边距（控制数字与边框的距离）

    // 拖拽监听（通知进度变化）
    private var listener: OnProgressChangeListener? = null

    fun setOnProgressChangeListener(listener: OnProgressChangeListener) {
        this.listener = listener
    }

    // 绘制工具（复用避免频繁创建）
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    init {
        // 解析XML自定义属性（支持直接在布局XML配置样式）
        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(it, R.styleable.CustomProgressBar, 0, 0)
            max = typedArray.getInt(R.styleable.CustomProgressBar_cpb_max, max)
            progress = typedArray.getInt(R.styleable.CustomProgressBar_cpb_progress, progress)
            bgColor = typedArray.getColor(R.styleable.CustomProgressBar_cpb_bgColor, bgColor)
            fillColor = typedArray.getColor(R.styleable.CustomProgressBar_cpb_fillColor, fillColor)
            textColor = typedArray.getColor(R.styleable.CustomProgressBar_cpb_textColor, textColor)
            textSize =
                typedArray.getDimension(R.styleable.CustomProgressBar_cpb_textSize, textSize)
            cornerRadius =
                typedArray.getDimension(R.styleable.CustomProgressBar_cpb_cornerRadius, cornerRadius)
            textPadding =
                typedArray.getDimension(R.styleable.CustomProgressBar_cpb_textPadding, textPadding)
            typedArray.recycle() // 释放TypedArray资源（避免内存泄漏）
        }

        // 初始化画笔属性
        bgPaint.color = bgColor
        fillPaint.color = fillColor
        textPaint.color = textColor
        textPaint.textSize = textSize // 字号通过Paint统一设置
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // DOWN, MOVE and UP/CANCEL each recompute progress from the touch x and notify the
        // listener, so a drag reports every intermediate value.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 手指按下：阻止父View拦截事件（避免冲突）
                parent.requestDisallowInterceptTouchEvent(true)
                updateProgressFromTouch(event.x)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                updateProgressFromTouch(event.x)
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                updateProgressFromTouch(event.x)
                // 手指抬起：恢复父View事件拦截
                parent.requestDisallowInterceptTouchEvent(false)
                // 通知外部进度变化
                listener?.onProgressChange(this, progress)
                return true
            }
        }
        // Other actions get View's default handling.
        return super.onTouchEvent(event)
    }

    // 根据触摸X坐标计算并更新进度
    private fun updateProgressFromTouch(touchX: Float) {
        // 限制触摸X在View宽度范围内
        val clampedX = touchX.coerceIn(0f, width.toFloat())
        // 计算进度比例 → 映射到0~max（int类型更易用）
        val ratio = clampedX / width.toFloat()
        // Example: width 400px, touch at 300px, max 100 gives ratio 0.75 and progress 75; toInt
        // truncates, so 299px gives 74. Touches left of the view or past its width clamp to 0 or
        // max.
        setProgress((ratio * max).toInt()) // 自动触发invalidate()刷新
        // 通知外部进度变化
        listener?.onProgressChange(this, progress)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width.toFloat() // 宽度
        val h = height.toFloat() // 高度

        // 1. 绘制背景（圆角矩形）
        canvas.drawRoundRect(0f, 0f, w, h, cornerRadius, cornerRadius, bgPaint)

        // 2. 绘制填充部分
        val fillWidth = (progress.coerceIn(0, max).toFloat() / max) * w
        // Fill width scales linearly: progress 75 of max 100 on a 400px bar gives 300px. The fill
        // uses the same corner radius as the background so both left ends match.
        canvas.drawRoundRect(0f, 0f, fillWidth, h, cornerRadius, cornerRadius, fillPaint)

        // 3. 绘制进度文本
        val text = progress.toString() // 显示数字（如"75"）
        // 测量文本尺寸（用于计算位置）
        val textRect = Rect()
        // The bounds are the drawn glyph extents, and their width and height drive the placement
        // below.
        textPaint.getTextBounds(text, 0, text.length, textRect)
        val textW = textRect.width().toFloat()
        val textH = textRect.height().toFloat()

        // 文本X坐标：优先右对齐（填充区域右侧），空间不足时居中
        val rightX = fillWidth - textPadding
        // Right-aligns only if the text plus padding fits inside the fill. Example with 8px
        // padding: fill 20px and text 30px gives rightX 12 and 12-30 < 8, so centering yields -5,
        // which coerceAtLeast raises to 8.
        val textX = if (rightX - textW >= textPadding) {
            rightX - textW // 右对齐位置（文本右边缘在rightX）
        } else {
            // 空间不足，居中绘制
            (fillWidth - textW) / 2f
        }.coerceAtLeast(textPadding) // 防止超出左边界

        // 文本Y坐标：垂直居中（基线位置需考虑文本高度）
        val textY = h / 2f + textH / 2f // 近似垂直居中（Android文本绘制基线在底部）

        // drawText takes y as the baseline, so textY puts the glyph bottom roughly half a text
        // height below the centre line.
        canvas.drawText(text, textX, textY, textPaint)
    }

    // 支持wrap_content自适应高度（默认填充父布局，通常无需重写）
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 若用户设置wrap_content，给默认高度（例如48dp）
        val defaultWidth = (resources.displayMetrics.density * 48f).toInt()
        // Width always takes the spec's size whatever its mode, so wrap_content gets the full
        // width offered by the parent.
        val widthSpec = widthMeasureSpec // 宽度默认填充父布局
        // resolveSize keeps an exact height, caps the 48dp value at an at-most limit, and uses
        // 48dp when the height is unspecified.
        val heightSpec =
            View.resolveSize(defaultWidth, heightMeasureSpec) // 高度根据父布局调整
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), heightSpec)
    }
}
