package com.syvavan.clip.module.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that draws an outline (strokeColor, strokeWidth px, join and miter) under its text.
 * A strokeColor of 0 draws no outline.
 */
class StrokeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    var strokeWidth = 0
    var strokeColor = 0
    var strokeJoin: Paint.Join = Paint.Join.MITER
    var strokeMiter = 4f

    override fun onDraw(canvas: Canvas) {
        if (strokeColor != 0 && strokeWidth > 0) {
            val fillColor = currentTextColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth.toFloat()
            paint.strokeJoin = strokeJoin
            paint.strokeMiter = strokeMiter
            setTextColor(strokeColor)
            super.onDraw(canvas)
            paint.style = Paint.Style.FILL
            setTextColor(fillColor)
        }
        super.onDraw(canvas)
    }
}
