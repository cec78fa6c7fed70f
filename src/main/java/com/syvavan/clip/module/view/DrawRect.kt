/*
 * Draws an editable frame over a preview and turns touches on it into gesture reports. setDrawRect
 * copies four corners into points, and onDraw outlines them and centres handle bitmaps on the
 * corners, the edge midpoints and the align mark. onTouchEvent sorts each press into a mute tap, a
 * scale from the bottom-right handle, a drag or a click, and hands the steps to GestureListener;
 * the view never moves its own points, so a move shows only after setDrawRect is called again.
 * isPointInRect is the hit test for presses.
 */
package com.syvavan.clip.module.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.ui.GestureListener

/**
 * 字幕/贴纸选框: the frame drawn over the video preview around the caption or sticker being edited.
 * Its four corners run top-left, bottom-left, bottom-right, top-right in view coordinates.
 */
open class DrawRect @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** Tapped without dragging; mode is the frame's current mode. */
    fun interface DrawRectClickListener {
        fun onDrawRectClick(mode: Int)
    }

    /** The mute icon at the top-left corner was tapped. */
    fun interface StickerMuteListener {
        fun onStickerMute()
    }

    /**
     * Corner positions in view pixels; onDraw and the touch checks use only the first four and do
     * nothing with fewer.
     */
    private val points = ArrayList<PointF>()

    /** What the frame belongs to (0 caption); callers set it with each new rect. */
    var mode = 0

    /**
     * Every handle bitmap starts as a coloured dot from the init block; any of them can be
     * swapped, and a null or recycled one is skipped when drawing.
     */
    var iconBitmap: Bitmap? = null
    var rotateBitmap: Bitmap? = null
    var scaleBitmap: Bitmap? = null
    var cornerBitmaps = arrayOfNulls<Bitmap>(4)
    var edgeBitmaps = arrayOfNulls<Bitmap>(4)
    var alignBitmaps = arrayOfNulls<Bitmap>(3)

    /** An extra icon at the top-left corner (subclasses set it); none by default. */
    @JvmField
    protected var bitmap: Bitmap? = null

    var isDragging = false
        private set

    private var clickListener: DrawRectClickListener? = null
    private var muteListener: StickerMuteListener? = null
    private var gestureListener: GestureListener? = null
    private var horizontal = true
    private var alignIndex = -1
    private var muteVisible = false

    /**
     * A press whose movement stays within this many px of the down point remains a click.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var pressedInside = false
    private var scaling = false

    /**
     * Handle size and hit radius: 12 dp rounded down, never under 4 px; at density 2.0 it is 24
     * px.
     */
    private val handleSize = (12 * resources.displayMetrics.density).toInt().coerceAtLeast(4)
    @JvmField
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    init {
        initPaint()
        for (i in cornerBitmaps.indices) cornerBitmaps[i] = dot(Color.WHITE)
        for (i in edgeBitmaps.indices) edgeBitmaps[i] = dot(Color.LTGRAY)
        for (i in alignBitmaps.indices) alignBitmaps[i] = dot(Color.YELLOW)
        iconBitmap = dot(Color.RED)
        rotateBitmap = dot(Color.CYAN)
        scaleBitmap = dot(Color.GREEN)
    }

    /** The frame's stroke. */
    open fun initPaint() {
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        paint.strokeWidth = 2 * resources.displayMetrics.density
    }

    /** A plain round handle of one colour. */
    private fun dot(color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(handleSize, handleSize, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        Canvas(bitmap).drawCircle(handleSize / 2f, handleSize / 2f, handleSize / 2f, paint)
        return bitmap
    }

    /**
     * Hands out the live list, so a caller that changes it changes what the next draw and hit test
     * use.
     */
    fun getDrawRect(): List<PointF> = points

    /**
     * Copies each point, so later changes to the caller's PointF objects leave the frame alone
     * until the next call.
     */
    fun setDrawRect(list: List<PointF>) {
        points.clear()
        list.forEach { points.add(PointF(it.x, it.y)) }
        invalidate()
    }

    fun setDrawRectClickListener(listener: DrawRectClickListener?) {
        clickListener = listener
    }

    fun setStickerMuteListenser(listener: StickerMuteListener?) {
        muteListener = listener
    }

    /** Touches also go to [listener]: each press, each drag step (from the last point to this one), each scale step on the scale handle and the release. */
    fun setOnTouchListener(listener: GestureListener?) {
        gestureListener = listener
    }

    fun setHorizontal(horizontal: Boolean) {
        this.horizontal = horizontal
        invalidate()
    }

    fun setAlignIndex(index: Int) {
        alignIndex = index
        invalidate()
    }

    fun setMuteVisible(visible: Boolean) {
        muteVisible = visible
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (points.size < 4) return
        path.reset()
        path.moveTo(points[0].x, points[0].y)
        for (i in 1 until 4) path.lineTo(points[i].x, points[i].y)
        path.close()
        canvas.drawPath(path, paint)
        // Corner i's edge handle sits midway to corner i+1, wrapping from corner 3 back to 0.
        for (i in 0 until 4) {
            drawAt(canvas, cornerBitmaps[i], points[i])
            val next = points[(i + 1) % 4]
            drawAt(canvas, edgeBitmaps[i], PointF((points[i].x + next.x) / 2, (points[i].y + next.y) / 2))
        }
        // Drawn after the corner handles so these cover them: rotate over top-right, scale over
        // bottom-right, then bitmap and the mute icon over top-left.
        drawAt(canvas, rotateBitmap, points[3])
        drawAt(canvas, scaleBitmap, points[2])
        drawAt(canvas, bitmap, points[0])
        if (muteVisible) drawAt(canvas, iconBitmap, points[0])
        // getOrNull turns the default -1, or any index outside 0..2, into no mark.
        val align = alignBitmaps.getOrNull(alignIndex)
        if (align != null) {
            // The align mark sits on the top edge when horizontal, on the left edge otherwise.
            val a = points[0]
            val b = if (horizontal) points[3] else points[1]
            drawAt(canvas, align, PointF((a.x + b.x) / 2, (a.y + b.y) / 2))
        }
    }

    private fun drawAt(canvas: Canvas, bitmap: Bitmap?, at: PointF) {
        // The bitmap is centred on the point.
        if (bitmap == null || bitmap.isRecycled) return
        canvas.drawBitmap(bitmap, at.x - bitmap.width / 2f, at.y - bitmap.height / 2f, null)
    }

    /** A press inside the frame drags it (reported to the listener, which moves the frame); one that never moves past the touch slop is a click. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = downX
                lastY = downY
                isDragging = false
                gestureListener?.onPointDown(PointF(downX, downY))
                // The mute tap is checked first and consumes the press with pressedInside false,
                // so it never drags, scales or clicks; onPointDown has already been reported for
                // every press, inside the frame or not.
                if (muteVisible && points.size == 4 && near(points[0], downX, downY)) {
                    muteListener?.onStickerMute()
                    pressedInside = false
                    return true
                }
                // The scale handle (bottom-right corner) scales the frame about its centre.
                scaling = points.size == 4 && near(points[2], downX, downY)
                // Returning false for a press outside the frame declines the gesture, so this view
                // gets none of its later events.
                pressedInside = scaling || isPointInRect(points, downX.toInt(), downY.toInt())
                return pressedInside
            }
            MotionEvent.ACTION_MOVE -> {
                if (!pressedInside) return false
                // Once past the slop, a press stays a drag until release. Example: slop 8 px, down
                // at x 100, a move to x 110 starts the drag.
                if (!isDragging && (Math.abs(event.x - downX) > touchSlop || Math.abs(event.y - downY) > touchSlop)) {
                    isDragging = true
                }
                // Scale steps go to onFling: the ratio of the finger's distance from the frame's
                // centre now to its distance at the last step, then 0, then the centre, which is
                // the average of the four corners. Example: centre (100, 100), last point (130,
                // 140) at 50 px, now (160, 180) at 100 px, so the ratio is 2. The before > 0 check
                // skips a step that began exactly on the centre.
                if (isDragging && scaling) {
                    val c = PointF(points.sumOf { it.x.toDouble() }.toFloat() / 4, points.sumOf { it.y.toDouble() }.toFloat() / 4)
                    val before = Math.hypot((lastX - c.x).toDouble(), (lastY - c.y).toDouble())
                    val now = Math.hypot((event.x - c.x).toDouble(), (event.y - c.y).toDouble())
                    if (before > 0) gestureListener?.onFling((now / before).toFloat(), 0f, c)
                } else if (isDragging) {
                    // Drag steps go to onPinch, from the last point to this one; because lastX
                    // only follows the finger once dragging, the first step starts at the down
                    // point and so includes the slop distance.
                    gestureListener?.onPinch(PointF(lastX, lastY), PointF(event.x, event.y))
                }
                if (isDragging) {
                    lastX = event.x
                    lastY = event.y
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                // onStart follows every release of a press that began inside, after the click if
                // there was one.
                if (pressedInside && !isDragging) clickListener?.onDrawRectClick(mode)
                if (pressedInside) gestureListener?.onStart()
                pressedInside = false
                isDragging = false
                return true
            }
            // Cancel drops the press without a click or onStart, then falls through to the default
            // handling.
            MotionEvent.ACTION_CANCEL -> {
                pressedInside = false
                isDragging = false
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * True within handleSize px on both axes, a square twice handleSize wide around the point.
     */
    private fun near(p: PointF, x: Float, y: Float): Boolean =
        Math.abs(p.x - x) <= handleSize && Math.abs(p.y - y) <= handleSize

    companion object {
        /**
         * Whether (x, y) lies inside the convex quadrilateral the vertices outline, edges included:
         * the point must lie on the same side of every edge.
         */
        @JvmStatic
        fun isPointInRect(vertices: List<PointF>?, x: Int, y: Int): Boolean {
            // Null, or fewer than three vertices, is never inside.
            if (vertices == null || vertices.size < 3) return false
            var sign = 0
            for (i in vertices.indices) {
                val a = vertices[i]
                val b = vertices[(i + 1) % vertices.size]
                // Cross product of the edge with the vector to the point; its sign gives the side.
                // For the square (0,0), (0,10), (10,10), (10,0) and the point (15,5), the first
                // edge gives -150 and the third 50, so the signs differ and the result is false.
                val cross = (b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x)
                // Zero means the point lies on the edge's line, which counts for neither side, so
                // points on the outline are inside.
                if (cross == 0f) continue
                val s = if (cross > 0) 1 else -1
                if (sign == 0) sign = s else if (s != sign) return false
            }
            return true
        }

        @JvmStatic
        fun recycleBitmap(bitmap: Bitmap?) {
            if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
        }
    }
}
