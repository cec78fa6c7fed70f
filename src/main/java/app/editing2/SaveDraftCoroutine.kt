/*
 * Saves the view model's draft under the given task id. It posts true on success, or error code -1
 * with the exception's message on any failure, including a null draft.
 */
package app.editing2

import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingViewModelV2
import com.cynevel.basekotlinui.livedata.StateLiveData

suspend fun saveDraft(viewModel: VideoEditingViewModelV2, taskId: String, stateLiveData: StateLiveData<Boolean>) {
    try {
        viewModel.saveVideoDataToLocal(taskId, viewModel.cartoonDraft!!)
        stateLiveData.postSuccess(true)
    } catch (e: Exception) {
        e.printStackTrace()
        stateLiveData.postError(-1, e.message)
    }
}
