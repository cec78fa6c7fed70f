/*
 * On save confirmation, clears the activity's unsaved-changes flag, marks any narrate data for
 * cloud sync and saves the work locally; cancel does nothing.
 */
package app.audio

import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity
import com.qiwu.app.base.dialog.OnDialogConfirmListener

class SaveConfirmListener(private val activity: VideoSecondRationActivity) : OnDialogConfirmListener<Any?> {
    override fun onConfirm(data: Any?) {
        // data must be a non-null String, or this cast throws before any state changes.
        val des = data as String
        activity.hasUnsavedChanges = false
        var narrateData = activity.viewModel.narrateData
        if (narrateData != null) {
            narrateData.synCloud = true
        }
        activity.viewModel.saveWorkInfoToLocal()
    }

    override fun onCancel() {    }
}
