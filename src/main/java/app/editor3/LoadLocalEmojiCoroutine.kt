/*
 * Fills localEmojiList from the cached "local_emojis" JSON, but only when the list is empty,
 * keeping what filterExistingLocalEmojis returns. The current list is posted in every case.
 */
package app.editor3

import app.filetransfer.TextCache
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.google.gson.reflect.TypeToken

class LoadLocalEmojiCoroutine(private val viewModel: EmojiToVideoViewModel) {
    suspend operator fun invoke() {
        if (viewModel.localEmojiList.isEmpty()) {
            val listType = TypeToken.getParameterized(List::class.java, CardEmojiData::class.java).type
            val readText = TextCache.readText("local_emojis")

            // Missing text or a null parse result gives an empty list. There is no try here, so
            // parse exceptions propagate to the caller.
            val localEmojiData: List<CardEmojiData> = readText?.let {
                GsonUtil.fromJson<List<CardEmojiData>?>(it, listType)
            } ?: emptyList()
            viewModel.localEmojiList.clear()
            viewModel.localEmojiList.addAll(viewModel.filterExistingLocalEmojis(localEmojiData))
        }

        viewModel.localEmojiLiveDataData.postSuccess(viewModel.localEmojiList)
    }
}
