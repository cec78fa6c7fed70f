/*
 * On confirmation, dismisses the popup held in the shared reference if it is set, then asks the
 * activity to refresh using the stored index.
 */
package app.clip.glue

import app.editor2.OnConfirmCallback
import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.syvavan.clip.module.widget.ConfirmPopup
import kotlin.jvm.internal.Ref

class DeleteConfirmCallback(private val popupRef: Ref.ObjectRef<ConfirmPopup?>, private val activity: VideoEditingAct, private val index: Int) : OnConfirmCallback {
    override fun onConfirm() {
        popupRef.element?.dismiss()
        activity.refreshOnUiThread(index)}
}
