/*
 * Loads recently used emojis into the view model's historyEmojiList, reading the cached
 * "emoji_history" JSON only when the list is empty. Entries are kept only if
 * filterExistingLocalEmojis returns them. The list is then sorted and posted as success. If the
 * list already has items, the cache is skipped and the existing list is just re-sorted and posted
 * again.
 */
package app.editor3

import app.filetransfer.TextCache
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.google.gson.reflect.TypeToken

class LoadHistoryEmojiCoroutine(private val viewModel: EmojiToVideoViewModel) {
    suspend operator fun invoke() {
        if (viewModel.historyEmojiList.isEmpty()) {
            val readText = TextCache.readText("emoji_history")
            val emojiList: List<CardEmojiData> = if (readText == null) {
                emptyList()
            } else {
                // A parse exception or a null parse result both give an empty list. A corrupt
                // cache therefore yields an empty history rather than an error.
                try {
                    val listType = TypeToken.getParameterized(List::class.java, CardEmojiData::class.java).type
                    GsonUtil.fromJson<List<CardEmojiData>>(readText, listType)?.sortedWith(
                        RecentEmojiComparator()
                    ) ?: emptyList()
                } catch (e: Exception) {
                    e.printStackTrace()
                    emptyList<CardEmojiData>()
                }
            }
            viewModel.historyEmojiList.clear()
            viewModel.historyEmojiList.addAll(viewModel.filterExistingLocalEmojis(emojiList))
        }
        //按照最近使用时间排序
        if (viewModel.historyEmojiList.size > 1) {
            // This comparator decides the final order. sortWith is stable, so ties keep the order
            // from RecentEmojiComparator.
            viewModel.historyEmojiList.sortWith(RecentEmojiOrderComparator())
        }
        viewModel.historyEmojiLiveData.postSuccess(viewModel.historyEmojiList)
    }
}
