/*
 * Draws text with an outline by rendering the view twice in onDraw. The first pass switches the
 * shared text paint to stroke style with the stroke width and stroke color. The second pass draws
 * normally, so the fill covers the inner half of the outline. setStroke stores the color and width
 * and requests a redraw. A color value of 0 or a width of 0 turns the outline off.
 */
package com.syvavan.photoedit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.syvavan.photoedit.utils.TextSizeHelper

/**
 * 带描边的文字控件（支持设置描边颜色和宽度）
 */
class StrokeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    // 描边宽度（单位px）
    var strokeWidthPx = 0f

    // 描边颜色
    var strokeColor = 0
    private val strokePaint = Paint()

    init { // 初始化描边画笔
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.textAlign = Paint.Align.CENTER
    }

    // 核心方法：设置描边颜色和宽度
    fun setStroke(color: Int, widthPx: Float) {
        strokeColor = color
        strokeWidthPx = widthPx
        invalidate() // 触发重绘
    }

    // 根据字体大小计算描边宽度
    private fun updateStrokeWidthByTextSize() {
        val textSizeSp = TextSizeHelper.pxToSp(context, textSize)
        // 描边宽度：字体在12sp到56sp之间时，描边从1px线性增加到4px
        val strokeScale = (textSizeSp.coerceIn(12f, 56f) - 12f) / (56f - 12f)
        // Maps the text size linearly from 1px at 12sp to 4px at 56sp and clamps sizes outside
        // that range. For example, 34sp gives (34 - 12) / 44 = 0.5, so the width is 3 * 0.5 + 1 =
        // 2.5px.
        strokeWidthPx = 3f * strokeScale + 1f
    }

    override fun setTextSize(size: Float) {
        super.setTextSize(size)
    }

    override fun onDraw(canvas: Canvas) {
        // 1. 先绘制描边（如果有设置描边）
        if (strokeColor != 0 && strokeWidthPx > 0f) { // 保存原画笔样式
            val originColor = currentTextColor
            val originStyle = paint.style
            // 切换为描边模式
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidthPx
            setTextColor(strokeColor)
            // 绘制描边
            super.onDraw(canvas)
            // 还原画笔样式
            paint.style = originStyle
            setTextColor(originColor)
        } // 2. 再绘制填充文字
        super.onDraw(canvas)
    }
}
