/*
 * Clears cached file data, then saves the in-memory draft locally under its taskId and posts true,
 * or posts an error when no draft is loaded.
 */
package app.editing

import com.syvavan.clip.module.module.videotranslation.VideoTranslationViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData

/**
 * 保存当前草稿
 */
internal suspend fun VideoTranslationViewModel.saveCurrentDraftLambda(liveData: StateLiveData<Boolean>) {
    this.clearCacheFileData()
    val data = currentCartoonDraft ?: run {
        liveData.postError(-1, "数据异常")
        return
    }
    // A draft without a taskId throws here, and nothing in this function catches it.
    val taskId = data.taskId!!
    //保存草稿到本地
    saveVideoDataToLocal(taskId, data)
    liveData.postSuccess(true)
}
