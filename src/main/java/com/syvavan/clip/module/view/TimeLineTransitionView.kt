package com.syvavan.clip.module.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.syvavan.clip.module.ModuleResources

class TimeLineTransitionView(context: Context) : FrameLayout(context) {

    private val srtTextView: TextView
    private val leftView: View
    private val topView: View
    private val rightView: View
    private val bottomView: View

    init {
        // Inflates into this view, so the layout must contain every id looked up below.
        inflate(context, ModuleResources.layout.item_timeline_transition, this)

        val frameLayout = findViewById<FrameLayout>(ModuleResources.id.frame)
        srtTextView = findViewById(ModuleResources.id.txt)
        leftView = findViewById(ModuleResources.id.left)
        topView = findViewById(ModuleResources.id.top)
        rightView = findViewById(ModuleResources.id.right)
        bottomView = findViewById(ModuleResources.id.bottom)
    }

    /**
     * 字幕
     */
    fun setText(text: String) {
        // Shows the text in the txt view of item_timeline_transition.
        srtTextView.text = text
    }
}
