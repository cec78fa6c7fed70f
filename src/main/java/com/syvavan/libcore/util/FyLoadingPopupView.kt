/*
 * A centred popup whose content is the fy_loading_popup layout; onCreate fills tv_title after that
 * content exists, and a null text leaves the line blank.
 */
package com.syvavan.libcore.util

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.syvavan.libcore.R

/** A spinner with a line of text (tv_title), in the middle of the screen. */
class FyLoadingPopupView(context: Context, private val text: String?) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.fy_loading_popup

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate, once popupContentView holds the inflated layout.
        popupContentView.findViewById<TextView>(R.id.tv_title).text = text
    }
}
