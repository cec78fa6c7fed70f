/*
 * Serializes the whole historyEmojiList to JSON and writes it under the "emoji_history" key that
 * LoadHistoryEmojiCoroutine reads.
 */
package app.editor3

import app.filetransfer.TextCache
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoViewModel
import com.syvavan.clip.module.util.GsonUtil

class SaveHistoryEmojiCoroutine(private val viewModel: EmojiToVideoViewModel) {
    suspend operator fun invoke() {
        val data = viewModel.historyEmojiList
        TextCache.writeText("emoji_history", GsonUtil.toJson(data))
    }
}
