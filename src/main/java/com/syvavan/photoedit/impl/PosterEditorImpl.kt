/*
 * Manages the children of a PosterEditorView as poster layers and keeps their z-order by hand:
 * background at index 0, layers in the order they were added, the border, and the drawRect frame
 * above the layers. Each new layer becomes selected, and selection opens editing with the layer's
 * corners once the layer is laid out. Drags and scaling redraw the frame after every change.
 */
package com.syvavan.photoedit.impl

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.syvavan.photoedit.layer.PosterLayer
import com.syvavan.photoedit.utils.ViewUtil
import com.syvavan.photoedit.widget.StrokeTextView

/**
 * The poster's content inside [posterView]: a background (picture or template) at the bottom, the
 * user's layers above it, the border on top. The selected layer follows a one-finger drag and the
 * view's pinch.
 */
class PosterEditorImpl(private val posterView: PosterEditorView) {

    val layers = mutableListOf<PosterLayer>()
    /**
     * The target of onScale; it changes only through select.
     */
    var currentClickLayer: PosterLayer? = null
        private set

    private var backgroundView: ImageView? = null
    private var borderView: ImageView? = null
    /**
     * When false, the layer listeners return false, so touches are not consumed by the layers.
     */
    private var canTouch = true

    fun setBackgroundImage(bitmap: Bitmap) {
        // Created on first use at index 0, under any layers, and reused afterwards.
        val view = backgroundView ?: ImageView(posterView.context).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            posterView.addView(it, 0, fullSize())
            backgroundView = it
        }
        view.setImageBitmap(bitmap)
    }

    fun removeBackground() {
        backgroundView?.let { posterView.removeView(it) }
        backgroundView = null
    }

    fun setBorderImage(bitmap: Bitmap) {
        val view = borderView ?: ImageView(posterView.context).also {
            // FIT_XY stretches the border to the poster's exact size, so its edges meet the
            // poster's edges.
            it.scaleType = ImageView.ScaleType.FIT_XY
            posterView.addView(it, fullSize())
            borderView = it
        }
        view.setImageBitmap(bitmap)
        // Brought to the front each time it is set, so it stays above layers added earlier.
        posterView.bringChildToFront(view)
    }

    fun removeBorder() {
        borderView?.let { posterView.removeView(it) }
        borderView = null
    }

    fun addImageLayer(bitmap: Bitmap) {
        val view = ImageView(posterView.context)
        view.setImageBitmap(bitmap)
        val layer = PosterLayer.ImageLayer(view)
        addLayer(layer)
        // Only image layers get a listener here; a text layer is not touchable until
        // setTextOnTouchListener is called for it.
        view.setOnTouchListener(LayerTouchListener(layer))
    }

    fun addTextLayer(text: String, size: Float, color: Int) {
        val view = StrokeTextView(posterView.context)
        view.text = text
        // The TextView textSize setter takes scaled pixels (sp).
        view.textSize = size
        view.setTextColor(color)
        view.gravity = Gravity.CENTER
        addLayer(PosterLayer.TextLayer(view))
    }

    fun setTextOnTouchListener(layer: PosterLayer.TextLayer) {
        layer.view.setOnTouchListener(LayerTouchListener(layer))
    }

    /** Scales the selected layer by [scaleFactor] about its centre. */
    fun onScale(scaleFactor: Float) {
        val view = currentClickLayer?.view ?: return
        // Scales multiply: two pinches of 1.2 give 1.44. The pivot defaults to the view's centre.
        view.scaleX *= scaleFactor
        view.scaleY *= scaleFactor
        updateFrame(view)
    }

    fun setCanTouch(canTouch: Boolean) {
        this.canTouch = canTouch
    }

    /** The poster as shown, at the view's size, without the selection frame. */
    fun exportToBitmap(): Bitmap {
        posterView.closeEdit()
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 × 1920 poster takes about 8.3 MB.
        val bitmap = Bitmap.createBitmap(posterView.width, posterView.height, Bitmap.Config.ARGB_8888)
        posterView.draw(Canvas(bitmap))
        return bitmap
    }

    private fun addLayer(layer: PosterLayer) {
        // Wrap-content and centred, so a new layer starts in the middle at its natural size.
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        posterView.addView(layer.view, lp)
        // Border, then frame, are brought forward again, so both stay above the new layer.
        borderView?.let { posterView.bringChildToFront(it) }
        posterView.bringChildToFront(posterView.drawRect)
        layers.add(layer)
        select(layer)
    }

    private fun select(layer: PosterLayer) {
        currentClickLayer = layer
        // post waits until the layer has been laid out, so its corners come from its real size.
        layer.view.post { posterView.openEdit(ViewUtil.computeViewCorners(layer.view, posterView)) }
    }

    private fun updateFrame(view: View) {
        posterView.drawRect.setDrawRect(ViewUtil.computeViewCorners(view, posterView))
    }

    /** Selects the layer on touch and moves it with one finger; a tap on the selected text opens its editing. */
    private inner class LayerTouchListener(private val layer: PosterLayer) : View.OnTouchListener {
        /**
         * Raw screen coordinates, because the view moves under the finger and its local
         * coordinates would shift with each translation.
         */
        private var lastX = 0f
        private var lastY = 0f
        private var moved = false
        private var wasSelected = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (!canTouch) return false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Read before select changes currentClickLayer, so only a tap on text that was
                    // already selected opens text editing.
                    wasSelected = currentClickLayer === layer
                    moved = false
                    lastX = event.rawX
                    lastY = event.rawY
                    select(layer)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Only one finger drags: moving from rawX 300 to 310 adds 10 to translationX.
                    // During a pinch the last position still updates, so the layer does not jump
                    // when one finger remains.
                    if (event.pointerCount == 1) {
                        v.translationX += event.rawX - lastX
                        v.translationY += event.rawY - lastY
                        // Any real movement during the gesture marks it as a drag rather than a
                        // tap.
                        moved = moved || event.rawX != lastX || event.rawY != lastY
                        updateFrame(v)
                    }
                    lastX = event.rawX
                    lastY = event.rawY
                }
                MotionEvent.ACTION_UP -> {
                    if (!moved && wasSelected && layer is PosterLayer.TextLayer) {
                        posterView.onPosterEditorListener?.onOpenTextEdit()
                    }
                }
            }
            // Returning true on ACTION_DOWN is what brings the layer the following MOVE and UP
            // events of the gesture.
            return true
        }
    }

    private fun fullSize() = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
    )
}
