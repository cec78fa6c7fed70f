/*
 * Turns picker results into local CardEmojiData entries. Each one gets a fresh uid and the
 * channel's taskId and is inserted at the front of localEmojiList.
 */
package app.editor3

import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoViewModel
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.cynevel.lib.Global

class LocalMediaResultCallback(private val viewModel: EmojiToVideoViewModel) :
    OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>?) {
        result?.forEach {
            // Entries with an empty realPath are skipped.
            if (it.realPath.isNotEmpty()) {
                // Inserting at index 0 reverses the pick order: picks A then B leave the list
                // starting B, A.
                viewModel.localEmojiList.add(0, CardEmojiData().apply {
                    url = it.realPath
                    id = Global.createUid()
                    isLocal = true
                    workId = viewModel.channelInfo.taskId
                })
                // Posting and saving happen once per accepted item, so three picked files trigger
                // three posts and three saves.
                viewModel.localEmojiLiveDataData.postSuccess(viewModel.localEmojiList)
                viewModel.saveLocalEmojiData()
            }
        }
    }

    /**
     * Cancelling leaves the list unchanged.
     */
    override fun onCancel() {}
}
