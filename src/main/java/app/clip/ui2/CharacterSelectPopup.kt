/*
 * Popup of fixed width that lists speaking roles; once shown, it sends a chosen Speak to
 * onSelected and closes itself.
 */
package app.clip.ui2

import android.content.Context
import app.clip.ui3.RolePopupWindow
import com.syvavan.clip.module.bean.Speak
import com.syvavan.libcore.R
import com.cynevel.lib.Global

class CharacterSelectPopup(val context: Context, height: Int) :
    RolePopupWindow(Global.getDimension(R.dimen.dp_76).toInt(), height) {

    var roleAdapter: RoleSelectionAdapter? = null
    var onSelected: ((Speak) -> Unit)? = null
    var items: List<Speak>? = null

    /**
     * The adapter callback is only wired when the popup is shown, so roleAdapter must be assigned
     * before then or selections are not forwarded.
     */
    override fun onPopupShown() {
        roleAdapter?.onSpeakSelected = {
            onSelected?.invoke(it)
            popupWindow.dismiss()
        }
    }
}
