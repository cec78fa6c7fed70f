/*
 * Draws a horizontal speed slider running from 1.0x to 2.0x and turns touch drags into a value.
 * onSizeChanged records the size and centres the thumb. onTouchEvent moves thumbX and computes
 * currentValue. onDraw then paints the track, eleven ticks, a ring thumb, the value label and an
 * upward arrow beneath it, all keyed to thumbX. Callers read currentValue, since no listener is
 * notified.
 */
package com.syvavan.clip.module.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.syvavan.libcore.AppResources
import com.syvavan.clip.module.ModuleResources
import com.cynevel.lib.Global
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

@SuppressLint("ClickableViewAccessibility")
class SpeedSeekBar(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val paint = Paint()
    private val textPaint = Paint()
    private var viewWidth: Float = 0f
    private var viewHeight: Float = 0f
    private var thumbX: Float = 0f
    /**
     * Starts at 1.5 to match the centred thumb, and onDraw overwrites it with a one-decimal
     * rounding.
     */
    var currentValue = 1.5f
        private set
    private val thumbRadius = Global.getDimension(AppResources.dimen.dp_12)
    private val thumbGap = Global.getDimension(AppResources.dimen.dp_12)
    /**
     * Raw pixels, not dp; touch clamping and tick placement are both inset by it.
     */
    private val trackPadding = 10f
    private val tickOffset = Global.getDimension(AppResources.dimen.dp_2)
    private val tickHeight = Global.getDimension(AppResources.dimen.dp_16)
    val textHeight = Global.getDimension(AppResources.dimen.dp_10)
    val textSpacing = Global.getDimension(AppResources.dimen.dp_6)

    init {
        paint.isAntiAlias = true
        textPaint.isAntiAlias = true
        textPaint.textSize = 40f
        textPaint.color = Color.BLACK
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 画底线
        paint.color = Color.LTGRAY
        val centerY = viewHeight / 2
        canvas.drawRect(trackPadding, centerY-Global.getDimension(AppResources.dimen.dp_1), viewWidth, centerY+Global.getDimension(AppResources.dimen.dp_1), paint) // 底线

        // 原始坐标轴
        val tickCount = 10
        // Splits the padded track into ten equal steps; each gap is one step minus trackPadding.
        val lineSpacing = (viewWidth - 2 * trackPadding) / tickCount - trackPadding

        for (i in 0..tickCount) {
            // Equals trackPadding + i * (viewWidth - 2 * trackPadding) / 10, so with width 220 the
            // ticks run 10, 30, ..., 210, the same span the thumb is clamped to.
            val tickX = trackPadding + i * (lineSpacing + trackPadding)
            val tickLeft = tickX + tickOffset
            val tickLocalHeight = if (i == 0 || i == tickCount) {
                // 首尾的刻度是长的
                tickHeight
            }else{
                tickHeight - Global.getDimension(AppResources.dimen.dp_2)
            }
            // Only the last tick crosses viewWidth - trackPadding, and its right edge becomes
            // viewWidth - trackPadding / 2.
            val tickRight = if(tickLeft > viewWidth - trackPadding){
                viewWidth - trackPadding / 2
            }else{
                tickLeft
            }
            paint.color = if (i == 0 || i == tickCount) {
                // 首尾的刻度是深色的
                Color.DKGRAY
            }else{
                Color.LTGRAY
            }
            canvas.drawRect(tickX, (viewHeight - tickLocalHeight) / 2, tickRight, (viewHeight + tickLocalHeight) / 2, paint) // 竖线
        }

        // 画滑块
        paint.color = ContextCompat.getColor(context, ModuleResources.color.color_1865E2)
        // The white circle, inset by dp_3 over the blue one, leaves a blue ring.
        canvas.drawCircle(thumbX, viewHeight / 2, thumbRadius, paint)
        paint.color = ContextCompat.getColor(context, ModuleResources.color.white)
        canvas.drawCircle(thumbX, viewHeight / 2, thumbRadius - Global.getDimension(AppResources.dimen.dp_3), paint)

        paint.color = ContextCompat.getColor(context, ModuleResources.color.color_1865E2)
        // 绘制底下的箭头
        val arrowWidth = Global.getDimension(AppResources.dimen.dp_18)
        val arrowHeight = Global.getDimension(AppResources.dimen.dp_18)
        // Puts the arrow's base below the value label, whose baseline is at centre + thumbRadius +
        // textHeight + textSpacing.
        val arrowTop = viewHeight / 2 + thumbRadius + thumbGap + textHeight + textSpacing + Global.getDimension(AppResources.dimen.dp_8)
        val arrowPath = Path().apply {
            moveTo(thumbX - arrowWidth, arrowTop)
            lineTo(thumbX + arrowWidth, arrowTop)
            lineTo(thumbX, arrowTop - arrowHeight)
            close()
        }
        canvas.drawPath(arrowPath, paint)

        // 画出当前值
        textPaint.color = ContextCompat.getColor(context, ModuleResources.color.color_1865E2)
        // Locale.US keeps a '.' separator so toFloat can parse the string; for example 1.46
        // becomes 1.5 and the label reads "1.5x".
        currentValue = DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)).format(currentValue).toFloat()
        val currentValueText = "${currentValue}x"
        val balloonTextWidth = textPaint.measureText(currentValueText)
        canvas.drawText(currentValueText, thumbX - balloonTextWidth / 2, viewHeight / 2 + thumbRadius + textHeight + textSpacing, textPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w.toFloat()
        viewHeight = h.toFloat()
        // A centred thumb gives ratio 0.5, which matches the initial currentValue of 1.5.
        thumbX = viewWidth / 2 // 默认值在中间
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Clamping keeps the thumb on the tick span even when the finger leaves the view.
                thumbX = event.x.coerceIn(trackPadding, viewWidth - trackPadding)
                val ratio = (thumbX - trackPadding) / (viewWidth - 2 * trackPadding)
                // ratio * 10 / 10 equals ratio, so the value spans 1.0 to 2.0; width 220 with x =
                // 110 gives ratio 0.5 and value 1.5.
                currentValue = 1f + (ratio * 10 / 10)
                invalidate()
            }
        }
        // Consuming every event keeps MOVE events arriving after DOWN.
        return true
    }
}
