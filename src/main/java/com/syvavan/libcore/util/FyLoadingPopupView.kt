package com.syvavan.libcore.util

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView

/** A spinner with a line of text, in the middle of the screen. */
class FyLoadingPopupView(context: Context, private val text: String?) : CenterPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.parseColor("#CC13171C"))
            setPadding(48, 36, 48, 36)
            addView(ProgressBar(context))
            if (!text.isNullOrEmpty()) addView(TextView(context).apply { setTextColor(Color.WHITE); setText(text) })
        }
        (popupContentView as android.view.ViewGroup).addView(box)
    }
}
