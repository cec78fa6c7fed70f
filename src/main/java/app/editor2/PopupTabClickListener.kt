/*
 * Handles a click on a style popup tab title by hiding the keyboard and moving the popup's pager
 * to this tab's position.
 */
package app.editor2

import android.os.SystemClock
import android.view.View
import com.syvavan.clip.module.widget.SrtStyleNewPopup
import R.CommonUtils

class PopupTabClickListener(private val popup: com.syvavan.clip.module.widget.SrtStyleNewPopup, private val position: Int):
    View.OnClickListener {
    private var lastClickTime = 0L
    override fun onClick(v: View) {
        // Ignore clicks that come within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        // Only accepted clicks reset the window. With clicks at 0, 600 and 1200 ms, the 600 ms
        // click is dropped and the 1200 ms click passes.
        lastClickTime = SystemClock.elapsedRealtime()
        CommonUtils.hideKeyboard(popup.activity, v)
        this.popup.pager.currentItem = this.position
    }
}
