/*
 * Shows one subtitle entry on the timeline as text inside a frame that can be recolored, along
 * with four edge views, all bound from a layout inflated in the single constructor.
 */
package com.syvavan.clip.module.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.syvavan.clip.module.ModuleResources

class TimelineSrtView : FrameLayout {

    lateinit var frame: FrameLayout
    lateinit var srtTextView: TextView
    /**
     * These four views are read-only and are assigned in the only constructor, unlike the two
     * lateinit fields above, which could be reassigned later.
     */
    val leftView: View
    val topView: View
    val rightView: View
    val bottomView: View

    constructor(context: Context) : super(context) {
        val root = inflate(getContext(), ModuleResources.layout.item_timeline_srt, this)
        frame = root.findViewById(ModuleResources.ViewIds.frame)
        srtTextView = root.findViewById(ModuleResources.ViewIds.txt)
        leftView = root.findViewById(ModuleResources.ViewIds.left)
        topView = root.findViewById(ModuleResources.ViewIds.top)
        rightView = root.findViewById(ModuleResources.ViewIds.right)
        bottomView = root.findViewById(ModuleResources.ViewIds.bottom)
    }

    fun setBackGroundColor(color: Int) {
        frame.setBackgroundColor(color)
    }

    fun setText(text: String) {
        srtTextView.text = text
    }

}
