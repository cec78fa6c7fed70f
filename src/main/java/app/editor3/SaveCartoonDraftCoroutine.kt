/*
 * Saves the view model's cartoonDraft with saveVideoDataToLocal under the draft's taskId, then
 * reports the outcome on the supplied live data.
 */
package app.editor3

import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData

class SaveCartoonDraftCoroutine(
    private val viewModel: EmojiToVideoViewModel,
    private val saveCartoonDraftLiveData: StateLiveData<Boolean>
) {
    suspend operator fun invoke() {

        // The cache is cleared before the null check, so it runs even when no draft exists.
        viewModel.clearCacheFileData()
        if (viewModel.cartoonDraft == null) {
            saveCartoonDraftLiveData.postError(-1, "数据异常")
            return
        }

        //缓存视频数据
        viewModel.saveVideoDataToLocal(viewModel.cartoonDraft!!.taskId!!, viewModel.cartoonDraft!!)
        // Reached only if the save returns. A null taskId throws at the !! above, and then no
        // result is posted.
        saveCartoonDraftLiveData.postSuccess(true)

    }
}
