/*
 * Bottom popup with a back button that closes it and two merge buttons that send 0 for forward and
 * 1 for backward to the OnIntValueListener. The merge buttons leave the popup open, so only the
 * back button here closes it.
 */
package com.syvavan.clip.module.widget

import android.app.Activity
import android.view.View
import app.editor2.OnIntValueListener
import com.syvavan.clip.module.R
import com.lxj.xpopup.core.BottomPopupView

class MergePopup(
    val context: Activity,
    private val listener: OnIntValueListener
) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_merge

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.frame_title_back).setOnClickListener { onCloseClick(this, it) }
        findViewById<View>(R.id.img_merge_forward).setOnClickListener { onForwardClick(this, it) }
        findViewById<View>(R.id.img_merge_backward).setOnClickListener { onBackwardClick(this, it) }
    }

    companion object {
        private fun onCloseClick(popup: MergePopup, view: View) {
            popup.dismiss()
        }

        private fun onForwardClick(popup: MergePopup, view: View) {
            popup.listener.onValue(0)
        }

        private fun onBackwardClick(popup: MergePopup, view: View) {
            popup.listener.onValue(1)
        }
    }
}
