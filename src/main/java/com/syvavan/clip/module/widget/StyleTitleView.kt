/*
 * A pager tab title for the MagicIndicator navigator that inflates a layout holding one TextView.
 * It switches that text between a selected colour and a fixed grey as tabs are chosen, and does
 * nothing while a swipe is in progress.
 */
package com.syvavan.clip.module.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.syvavan.clip.module.ModuleResources
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class StyleTitleView(context:Context):FrameLayout(context), IPagerTitleView {

    private val textView:TextView

    /**
     * This colour is read on the next onSelected call, so a bad string is caught only there, when
     * Color.parseColor throws.
     */
    private var selectedColor = "#DEFFFFFF"

    init{
        View.inflate(context,ModuleResources.layout.view_style,this)
        textView = findViewById(ModuleResources.ViewIds.txt)
    }

    override fun onSelected(index:Int,total:Int){
        textView.setTextColor(Color.parseColor(selectedColor))
    }

    override fun onDeselected(index:Int,total:Int){
        textView.setTextColor(Color.parseColor("#7A7A7C"))
    }

    override fun onEnter(index:Int, total:Int, percent:Float, leftToRight:Boolean){

    }

    override fun onLeave(index:Int, total:Int, percent:Float, leftToRight:Boolean){

    }

    /**
     * This does not repaint, so a tab that is already selected keeps its old colour until it is
     * selected again.
     */
    fun setSelectedColor(color:String){
        selectedColor = color
    }

    fun setText(text:String?){
        textView.text = text
    }


}
