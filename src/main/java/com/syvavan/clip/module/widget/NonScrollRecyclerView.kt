/*
 * A RecyclerView whose three constructors only forward to the parent, so it can be built from code
 * or inflated from XML.
 */
package com.syvavan.clip.module.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

//不处理触摸事件的RecyclerView
class NonScrollRecyclerView:RecyclerView {

    constructor(context:Context):super(context)
    constructor(context:Context,attrs:AttributeSet?):super(context,attrs)
    constructor(context:Context,attrs:AttributeSet?,defStyleAttr:Int):super(context,attrs,defStyleAttr)


    /**
     * Returning false for every event means none is consumed here.
     */
    override fun onTouchEvent(e:MotionEvent):Boolean {
        return false
    }
}
