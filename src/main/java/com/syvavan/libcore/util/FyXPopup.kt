/*
 * Each option is forwarded to one XPopup.Builder and returns the same Builder for chaining.
 * Options must therefore be set before asLoading, which builds the popup with whatever has been
 * set so far.
 */
package com.syvavan.libcore.util

import android.content.Context
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.XPopupCallback

/** The library's popups: XPopup's options, plus the loading popup. */
object FyXPopup {
    class Builder(private val context: Context) {
        /**
         * Options collect in this single XPopup builder.
         */
        private val builder = XPopup.Builder(context)

        fun setPopupCallback(callback: XPopupCallback) = apply { builder.setPopupCallback(callback) }

        fun dismissOnTouchOutside(dismiss: Boolean) = apply { builder.dismissOnTouchOutside(dismiss) }

        fun dismissOnBackPressed(dismiss: Boolean) = apply { builder.dismissOnBackPressed(dismiss) }

        fun hasShadowBg(hasShadowBg: Boolean) = apply { builder.hasShadowBg(hasShadowBg) }

        /** A loading popup that shows the text under a spinner. */
        fun asLoading(text: String?): FyLoadingPopupView =
            builder.asCustom(FyLoadingPopupView(context, text)) as FyLoadingPopupView
    }
}
