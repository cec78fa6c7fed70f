/*
 * Lays out font tiles in a FlowLayout that fills the width and wraps its height, and marks which
 * tile is selected.
 */
package com.syvavan.clip.module.widget

import android.content.Context
import android.widget.FrameLayout
import app.editor2.FontInfoProvider
import com.syvavan.clip.module.bean.FontInfo
import com.syvavan.clip.module.view.FlowLayout

class FontSelectorView(context: Context) : FrameLayout(context) {

    val flowLayout = FlowLayout(context)
    val previewViews: MutableList<FontInfoProvider> = mutableListOf()

    init {
        addView(flowLayout, LayoutParams(-1, -2))
    }

    /**
     * A tile is selected when its name and URL both match the value, or when the tile and the
     * value are both default. Every entry in previewViews must be a DarkFontPreviewView, because
     * each one is cast to that type.
     */
    fun applySelection(value: FontInfo) {
        for (i in previewViews) {
            val info = i.innerFontInfo
            if (info.name == value.name && info.url == value.url) {
                (i as DarkFontPreviewView).applySelectedStyle()
            } else if (info.isDefault == true && value.isDefault == true) {
                (i as DarkFontPreviewView).applySelectedStyle()
            } else {
                (i as DarkFontPreviewView).applyUnselectedStyle()
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
