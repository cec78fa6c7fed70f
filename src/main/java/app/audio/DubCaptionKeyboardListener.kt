/*
 * Logs keyboard open and close events for the dub caption screen, measuring the focused caption
 * row against the keyboard height.
 */
package app.audio

import com.syvavan.clip.module.ui.secondreation.DubChangeCaptionActivity
import com.syvavan.libcore.util.KeyboardManager
import com.cynevel.lib.utils.LogUtil

class DubCaptionKeyboardListener(private val activity: DubChangeCaptionActivity) : KeyboardManager.OnKeyboardSateListener {
    override fun onCloseKeyboard() {
        LogUtil.d("onCloseKeyboard")
    }

    override fun onOpenKeyboard(height: Int) {
        LogUtil.d("onOpenKeyboard:$height")
        val adapter = activity.editTextAdapter
        val rvTextList = activity.viewBinding.rvTextList
        // The focused row comes from the adapter's focusedPosition, and the method returns when
        // that row has no laid-out view holder or its bottom is negative. With bottom 1500 and
        // height 800, distance logs 700.
        val focusView = rvTextList.findViewHolderForAdapterPosition(adapter.focusedPosition)?.itemView
        if (focusView == null) {
            return
        }
        val bottom = focusView.bottom
        val distance = bottom - height
        if (bottom < 0) {
            return
        }
        LogUtil.i(activity.TAG, "distance:$distance")
    }
}
