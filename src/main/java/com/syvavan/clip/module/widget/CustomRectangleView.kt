/*
 * A View that draws only what View itself draws, and it has only a Context constructor.
 */
package com.syvavan.clip.module.widget

import android.content.Context
import android.graphics.Canvas
import android.view.View

class CustomRectangleView : View {

    constructor(context: Context?) : super(context)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
