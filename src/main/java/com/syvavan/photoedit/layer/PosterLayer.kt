/*
 * Builds each poster element around the view that shows it, and the view holds that element's
 * state. ImageLayer only carries its ImageView. TextLayer reads and writes the words, colour, size
 * and outline directly on its StrokeTextView. The only value kept beside the view is the last
 * TypefaceInfo given to setFont, because a Typeface cannot tell which entry it came from. Stroke
 * colour and width reach the view together through setStroke, so each stroke setter passes the
 * other value on unchanged.
 */
package com.syvavan.photoedit.layer

import android.graphics.Typeface
import android.widget.ImageView
import com.syvavan.photoedit.bean.TypefaceInfo
import com.syvavan.photoedit.utils.TextSizeHelper
import com.syvavan.photoedit.widget.StrokeTextView
import java.io.File

/**
 * A layer of the poster that the user places, moves and scales: a picture or a text.
 */
sealed class PosterLayer {

    abstract val view: android.view.View

    class ImageLayer(override val view: ImageView) : PosterLayer()

    /** A text with its colour, size (sp), font and outline. */
    class TextLayer(override val view: StrokeTextView) : PosterLayer() {

        /**
         * getTypefaceInfo returns this even when setFont found no file and left the view's
         * typeface as it was.
         */
        private var typefaceInfo = TypefaceInfo("", "", null)

        fun getText(): String = view.text.toString()

        fun setTextContent(text: String) {
            view.text = text
        }

        fun getTextColor(): Int = view.currentTextColor

        fun setTextColor(color: Int) {
            view.setTextColor(color)
        }

        /**
         * TextView reports its size in px, and dividing by scaledDensity gives sp back: 40 px at a
         * scaledDensity of 2.0 reads as 20.
         */
        fun getTextSize(): Float = TextSizeHelper.pxToSp(view.context, view.textSize)

        fun setTextSize(size: Float) {
            // The Kotlin setter calls setTextSize(float), which takes sp, so a value read from
            // getTextSize can be passed straight back.
            view.textSize = size
        }

        fun getTypefaceInfo(): TypefaceInfo = typefaceInfo

        /** The font's file, once it has one, becomes the text's typeface. */
        fun setFont(font: TypefaceInfo) {
            typefaceInfo = font
            val path = font.path
            // A null path or a file that is not there still replaces typefaceInfo but keeps the
            // current typeface.
            if (path != null && File(path).exists()) {
                view.typeface = Typeface.createFromFile(path)
            }
        }

        fun getStrokeColor(): Int = view.strokeColor

        fun setStrokeColor(color: Int) {
            // setStroke needs both values, so the current width goes along with the new colour.
            view.setStroke(color, view.strokeWidthPx)
        }

        fun getStrokeWidthPx(): Float = view.strokeWidthPx

        fun setStrokeWidthPx(width: Float) {
            view.setStroke(view.strokeColor, width)
        }
    }
}
