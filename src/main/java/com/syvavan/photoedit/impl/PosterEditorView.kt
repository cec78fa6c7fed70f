/*
 * A FrameLayout that hosts a poster editing surface. It hands layer work (images, background,
 * border and text) to PosterEditorImpl, keeps a DrawRect child as the selection frame overlay and
 * routes pinch gestures through ZoomGestureHelper. editState gates scaling: touch events reach the
 * zoom helper, and scale factors reach the editor, only while it is EDITING. Images load
 * asynchronously through ImageUtil.loadBitmapWithGlide, so a layer appears in the callback rather
 * than when the add method returns. The isTemplate flag is set by addTemplate and cleared by
 * addBackground or removeTemplate, and while it is set addBorder does nothing.
 */
package com.syvavan.photoedit.impl

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.syvavan.photoedit.bean.TypefaceInfo
import com.syvavan.photoedit.layer.PosterLayer
import com.syvavan.photoedit.utils.ImageUtil
import com.syvavan.photoedit.utils.ViewUtil
import com.syvavan.photoedit.utils.ZoomGestureHelper
import com.cynevel.lib.utils.LogUtil

class PosterEditorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) :
    FrameLayout(context, attrs) {
    val TAG = "PosterEditorView"

    /*****
     * 核心实现类持有
     */
    private val iPosterEditor: PosterEditorImpl
    private val zoomHelper: ZoomGestureHelper
    val drawRect: DrawRect
    var editState: EditState = EditState.IDLE
    private var isTemplate: Boolean = false

    init {
        iPosterEditor = PosterEditorImpl(this)
        zoomHelper = ZoomGestureHelper(this)
        drawRect = DrawRect(context)
        addView(drawRect, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Runs after drawRect is added, so the overlay starts hidden.
        closeEdit()
        // Scale callbacks that arrive while IDLE are dropped, and the factor is converted to Float
        // for the editor.
        zoomHelper.setOnScaleListener { _, scaleFactor ->
            if (editState == EditState.EDITING) {
                iPosterEditor.onScale(scaleFactor.toFloat())
            }

        }
    }

    /**
     * Whatever child is raised, drawRect is raised after it, so the selection frame stays above
     * every layer; drawRect itself is not raised twice.
     */
    override fun bringChildToFront(child: View?) {
        if (child != drawRect) {
            super.bringChildToFront(child)
        }
        super.bringChildToFront(drawRect)
        invalidate()
    }


    var onPosterEditorListener: OnPosterEditorListener? = null

    /**
     * The zoom helper sees the event first, but super still dispatches it, so child views receive
     * the same event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (editState == EditState.EDITING) {
            zoomHelper.dispatchTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    fun closeEdit() {
        drawRect.setDrawRectVisible(false)
        drawRect.visibility = GONE
        editState = EditState.IDLE
    }

    /**
     * Visibility is switched on before the corners are set, so the frame is drawn at the new
     * position.
     */
    fun openEdit(corners: List<PointF>) {
        editState = EditState.EDITING
        drawRect.visibility = VISIBLE
        drawRect.setDrawRectVisible(true)
        drawRect.setDrawRect(corners)
    }

    fun addImage(path: Any) {
        LogUtil.i(TAG, "addImage: $path")
        ImageUtil.loadBitmapWithGlide(context, path) { bitmap ->
            iPosterEditor.addImageLayer(bitmap)
        }
    }

    fun addBackground(path: Any) {
        LogUtil.i(TAG, "addBackground: $path")
        // A plain background leaves template mode, so borders are accepted again.
        isTemplate = false
        ImageUtil.loadBitmapWithGlide(context, path) { bitmap ->
            iPosterEditor.setBackgroundImage(bitmap)

        }
    }

    fun removeBackground() {
        iPosterEditor.removeBackground()
    }

    fun addBorder(path: Any) {
        if (isTemplate) {
            // 模板无边框
            return
        }
        LogUtil.i(TAG, "addBorder: $path")
        ImageUtil.loadBitmapWithGlide(context, path) { bitmap ->
            iPosterEditor.setBorderImage(bitmap)
        }
    }

    fun addText(text: String) {
        iPosterEditor.addTextLayer(text, 20f, Color.WHITE)
    }

    fun setCurrentTextParameter(
        text: String? = null,
        color: Int? = null,
        size: Float? = null,
        font: TypefaceInfo? = null,
        strokeColor: Int? = null,
        strokeWidthPx: Float? = null,
    ) {
        // With no text layer selected, non-empty text creates a new layer and the selection is
        // read again. Null or empty text then ends at the check below, with no change.
        var currentLayer = iPosterEditor.currentClickLayer
        if (currentLayer !is PosterLayer.TextLayer) {
            LogUtil.w(TAG, "当前没有选中的文字图层")
            if (!text.isNullOrEmpty()) {
                addText(text)
                currentLayer = iPosterEditor.currentClickLayer
            }
        }
        if (currentLayer == null || currentLayer !is PosterLayer.TextLayer) {
            LogUtil.w(TAG, "当前没有选中的文字图层")
            return
        }

        if (currentLayer is PosterLayer.TextLayer) {
            // Updates are posted to the layer view. The nested post runs in a later message, so
            // the frame corners are computed after the text changes have been applied.
            currentLayer.view.post {
                color?.let { currentLayer.setTextColor(it) }
                size?.let { currentLayer.setTextSize(it) }
                font?.let { currentLayer.setFont(it) }
                strokeColor?.let { currentLayer.setStrokeColor(it) }
                text?.let {
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).gravity = Gravity.CENTER
                    currentLayer.setTextContent(it)
                }
                strokeWidthPx?.let { currentLayer.setStrokeWidthPx(it) }
                currentLayer.view.invalidate()
                // 文字变化后重新计算选框位置
                currentLayer.view.post {
                    val corner = ViewUtil.computeViewCorners(currentLayer.view, this)
                    drawRect.setDrawRect(corner)
                }

            }

        }
    }

    fun exportToBitmap(): Bitmap {
        return iPosterEditor.exportToBitmap()
    }

    fun removeBorder() {
        iPosterEditor.removeBorder()
    }

    fun isTemplate(): Boolean {
        return isTemplate
    }

    fun setTemplate(isTemplate: Boolean) {
        this.isTemplate = isTemplate
    }

    /**
     * The border is removed at once, but the template image only becomes the background when
     * loading completes.
     */
    fun addTemplate(assetUrl: String) {
        isTemplate = true
        removeBorder()
        ImageUtil.loadBitmapWithGlide(context, assetUrl) { bitmap ->
            iPosterEditor.setBackgroundImage(bitmap)
        }

    }

    /**
     * Clears both the flag and the background image.
     */
    fun removeTemplate() {
        this.isTemplate = false
        iPosterEditor.removeBackground()
    }

    /**
     * Applies the same flag to the overlay and to the layer editor.
     */
    fun setCanTouch(canTouch: Boolean) {
        drawRect.setCanTouch(canTouch)
        iPosterEditor.setCanTouch(canTouch)
    }

    fun changeLayoutSize(width: Int, height: Int) {
    }


    interface OnPosterEditorListener {
        fun onOpenTextEdit()
    }

    /**
     * With no text layer selected, a placeholder text layer is inserted first. The callback
     * receives size, color, stroke color, stroke width and typeface in that order, synchronously.
     * openEdit is posted, so the frame appears only after the view has been processed.
     */
    fun selectFontTextLayer(textParams: (Float, Int, Int, Float, TypefaceInfo) -> Unit) {
        LogUtil.i(TAG, " selectFontTextLayer")
        var currentLayer = iPosterEditor.currentClickLayer
        if (currentLayer !is PosterLayer.TextLayer) {
            LogUtil.w(TAG, "当前没有选中的文字图层")
            addText("请输入文字")
            currentLayer = iPosterEditor.currentClickLayer
        }
        if (currentLayer == null || currentLayer !is PosterLayer.TextLayer) {
            LogUtil.w(TAG, "当前没有选中的文字图层")
            return
        }

        currentLayer.view.post {
            openEdit(ViewUtil.computeViewCorners(currentLayer.view, this))
        }
        iPosterEditor.setTextOnTouchListener(currentLayer)

        val textSize = currentLayer.getTextSize()
        val textColor = currentLayer.getTextColor()
        val textStrokeColor = currentLayer.getStrokeColor()
        val textStrokeWidth = currentLayer.getStrokeWidthPx()
        val textTypefaceInfo = currentLayer.getTypefaceInfo()
        textParams(textSize, textColor, textStrokeColor, textStrokeWidth, textTypefaceInfo)

    }

    /**
     * Returns an empty string when the selected layer is not a text layer.
     */
    fun getSelectText(): String {
        return if (iPosterEditor.currentClickLayer is PosterLayer.TextLayer) {
            val currentLayer = iPosterEditor.currentClickLayer
            (currentLayer as PosterLayer.TextLayer).getText()

        } else {
            ""
        }
    }
}
