/*
 * A timeline transition item that inflates item_timeline_transition into itself. It keeps the text
 * view private behind setText and exposes the left, top, right and bottom views for callers.
 */
package com.syvavan.clip.module.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.syvavan.clip.module.ModuleResources

class TimeLineTransitionView(context: Context) : FrameLayout(context) {

    private val srtTextView: TextView
    val leftView: View
    val topView: View
    val rightView: View
    val bottomView: View

    init {
        // The layout has to be attached first, because the lookups below find views only among
        // these inflated children.
        inflate(context, ModuleResources.layout.item_timeline_transition, this)

        val frameLayout = findViewById<FrameLayout>(ModuleResources.ViewIds.frame)
        srtTextView = findViewById(ModuleResources.ViewIds.txt)
        leftView = findViewById(ModuleResources.ViewIds.left)
        topView = findViewById(ModuleResources.ViewIds.top)
        rightView = findViewById(ModuleResources.ViewIds.right)
        bottomView = findViewById(ModuleResources.ViewIds.bottom)
    }

    /**
     * 字幕
     */
    fun setText(text: String) {
        srtTextView.text = text
    }
}
