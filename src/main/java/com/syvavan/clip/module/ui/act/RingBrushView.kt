/*
 * Stamps opaque shapes onto an off-screen layer bitmap and composites it over an optional
 * background, with a circular cursor showing the brush. onSizeChanged allocates the layer and its
 * canvas at view size, so painting only lands after the first size change, and each resize starts
 * a blank layer. On down a circle is stamped; on each move a rotated rectangle is drawn from the
 * previous point, plus a circle at the new point, using the draw or erase paint for the current
 * mode. onDraw layers the background, then the layer, then the indicator.
 */
package com.syvavan.clip.module.ui.act

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.hypot
import app.clip.glue.BrushMode

/**
 * 带环形指示器的画笔视图，在涂层上绘制或擦除。
 * 指示器跟随手指位置显示。
 * 画笔直径以 0‑100 的百分比设置，映射为按屏幕密度换算的像素半径。
 * 支持设置指示器环形粗细比例、指示器颜色、填充颜色和画笔颜色。
 * 支持橡皮模式，通过 setEraserMode(true/false) 切换。
 */
class RingBrushView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 背景 Bitmap（可由外部设置）
    private var backgroundBitmap: Bitmap? = null
    // 涂层 Bitmap 和 Canvas
    var paintBitmap: Bitmap? = null

    /**
     * Null until the first onSizeChanged, so touches before then only move the indicator.
     */
    private var paintCanvas: Canvas? = null

    private var lastX = 0f
    private var lastY = 0f
    /**
     * Set on down and cleared on up or cancel; it gates only the connecting rectangle, not the
     * circle stamp on move.
     */
    private var isPainting = false

    // 当前触摸点，用于绘制指示器
    private var touchX = -1f
    /**
     * Stays -1 until onSizeChanged centres it.
     */
    private var touchY = -1f

    // 画笔半径（像素），在 setBrushDiameter 中按屏幕密度计算
    private var brushRadius = 65f
    // 指示器环形粗细，相对于直径的比例 (0.01f ~ 0.5f)
    private var thicknessRatio = 0.05f

    // 指示器环形画笔，颜色可设置
    private val indicatorRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    // 指示器填充画笔，颜色可设置
    private val indicatorFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
        // setIndicatorFillColor replaces this alpha, since a color int carries its own alpha.
        alpha = 128
    }

    // 用于在涂层 Bitmap 上绘制线条的画笔（默认颜色为蓝色）
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.BLUE
        alpha = 192
        // SRC writes the paint's pixels straight over the layer, so overlapping stamps stay at
        // alpha 192 instead of building up.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    }

    // 用于橡皮擦除绘制的 Paint
    private val erasePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        // DST_OUT reduces layer alpha by the paint's alpha; with the default opaque black, covered
        // pixels become fully transparent.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    // 当前模式：绘制或橡皮
    private var mode: BrushMode = BrushMode.DRAW

    override fun onDraw(canvas: Canvas) {
        // 1. 绘制背景 Bitmap（如果存在）
        backgroundBitmap?.let {
            // Stretched to the whole view, whatever the bitmap's own size.
            canvas.drawBitmap(it, null, Rect(0, 0, width, height), null)
        }
        // 2. 绘制涂层 Bitmap
        paintBitmap?.let {
            canvas.drawBitmap(it, 0f, 0f, null)
        }
        // 3. 在当前触摸位置绘制指示器
        canvas.drawCircle(touchX, touchY, brushRadius, indicatorFillPaint)
        canvas.drawCircle(touchX, touchY, brushRadius, indicatorRingPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 创建新的涂层
        paintBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // Refreshes the ring width with the setters' formula, e.g. 65 × 2 × 0.05 = 6.5 px for the
        // defaults.
        paintCanvas = Canvas(paintBitmap!!)
        // 初始化时根据默认画笔直径更新环形粗细
        indicatorRingPaint.strokeWidth = brushRadius * 2f * thicknessRatio
        touchX = (w / 2f)
        touchY = (h / 2f)   
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 更新指示器位置
        touchX = event.x
        touchY = event.y
        when (event.action) {
            // Returning true on down makes Android deliver the following move and up events to
            // this view.
            MotionEvent.ACTION_DOWN -> {
                // 手指按下：在涂层上落笔
                val x = touchX
                val y = touchY
                // 根据当前模式选择画笔
                val usePaint = if (mode == BrushMode.DRAW) strokePaint else erasePaint
                // 在涂层上绘制实心圆
                paintCanvas?.drawCircle(x, y, brushRadius, usePaint)

                lastX = touchX
                lastY = touchY
                isPainting = true
                invalidate()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (isPainting) {
                    // 绘制线段（直接使用移动坐标，实现跟随）
                    // 绘制拖拽线条（实心矩形）
                    val startX = lastX
                    val startY = lastY
                    val endX = touchX
                    val endY = touchY
                    paintCanvas?.let { canvas ->
                        val paint = if (mode == BrushMode.DRAW) strokePaint else erasePaint
                        // 计算线段长度与角度
                        val dx = endX - startX
                        val dy = endY - startY
                        val length = hypot(dx.toDouble(), dy.toDouble()).toFloat()
                        val angle = atan2(dy.toDouble(), dx.toDouble()).toFloat() // 弧度
                        // Canvas.rotate takes degrees; e.g. a move from (0,0) to (30,40) gives
                        // length 50 and about 53.13°.
                        val angleDeg = angle * 180f / Math.PI.toFloat()

                        // 绘制矩形（长宽）并保存/恢复画布状态
                        canvas.save()
                        // In this translated, rotated frame the segment lies along the positive x
                        // axis, so an axis-aligned rectangle covers it.
                        canvas.translate(startX, startY)
                        canvas.rotate(angleDeg)
                        val l = 0f
                        val t = -brushRadius
                        val r = length
                        val b = brushRadius
                        // With the circles at both ends, this fills a full-width capsule between
                        // consecutive points, leaving no gaps on fast moves.
                        canvas.drawRect(RectF(l, t, r, b), paint)
                        canvas.restore()
                    }
                }
                // 在当前触摸点的涂层上落笔，并重绘
                val cx = touchX
                val cy = touchY
                // 根据当前模式选择画笔
                val usePaint = if (mode == BrushMode.DRAW) strokePaint else erasePaint
                // 在涂层上绘制实心圆
                paintCanvas?.drawCircle(cx, cy, brushRadius, usePaint)
                lastX = touchX
                lastY = touchY
                invalidate()
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Layer content is kept; segment joining stops until the next down.
                isPainting = false
                invalidate()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    // --------------------- 对外 API ---------------------
    /** 设置背景位图 */
    fun setBackgroundBitmap(bitmap: Bitmap?) {
        backgroundBitmap = bitmap
        // 重新绘制即可，无需重建涂层
        if (paintBitmap != null) invalidate()
    }

    /**
     * 设置画笔粗细，百分比 0‑100
     */
    fun setBrushDiameter(percent: Float) {
        // 直接传入 0‑100 的百分比，转换为像素半径
        val clamped = percent.coerceIn(0f, 100f)
        val density = resources.displayMetrics.density
        // 映射到 5‑60 dp 范围的半径
        brushRadius = (clamped / 100f * 55f + 5f) * density // dp → px
        indicatorRingPaint.strokeWidth = brushRadius * 2f * thicknessRatio
        invalidate()
    }

    fun setThicknessRatio(ratio: Float) {
        // At 0.5 the ring width equals the radius; the stroke is centred on the circle.
        thicknessRatio = ratio.coerceIn(0.01f, 0.5f)
        indicatorRingPaint.strokeWidth = brushRadius * 2f * thicknessRatio
        invalidate()
    }

    /** 环形指示器外圈颜色 */
    fun setIndicatorRingColor(color: Int) {
        indicatorRingPaint.color = color
        invalidate()
    }

    /**
     * 设置自定义画笔的填充颜色
     * @param color 想要使用的 ARGB 颜色
     */
    fun setStrokeColor(color: Int) {
        // Also replaces the initial alpha of 192; only later stamps use the new color.
        strokePaint.color = color
    }

    /** 切换到橡皮模式 */
    fun setEraserMode(enabled: Boolean) {
        // Takes effect on the next stamp; existing layer pixels are unchanged.
        mode = if (enabled) BrushMode.ERASE else BrushMode.DRAW
    }

    /** 环形指示器填充颜色（含 alpha） */
    fun setIndicatorFillColor(color: Int) {
        indicatorFillPaint.color = color
        invalidate()
    }
}
