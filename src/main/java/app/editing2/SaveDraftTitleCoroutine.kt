/*
 * Sets the draft's title and saves the draft under its own task id; unlike saveDraft, any failure
 * propagates to the caller.
 */
package app.editing2

import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingViewModelV2

suspend fun saveDraftTitle(viewModel: VideoEditingViewModelV2, title: String) {
    viewModel.cartoonDraft!!.title = title
    viewModel.saveVideoDataToLocal(viewModel.cartoonDraft!!.taskId!!, viewModel.cartoonDraft!!)
}
