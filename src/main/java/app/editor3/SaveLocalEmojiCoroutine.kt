/*
 * Serializes the whole localEmojiList to JSON and writes it under the "local_emojis" key that
 * LoadLocalEmojiCoroutine reads.
 */
package app.editor3

import app.filetransfer.TextCache
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoViewModel
import com.syvavan.clip.module.util.GsonUtil

class SaveLocalEmojiCoroutine(private val viewModel: EmojiToVideoViewModel) {
    suspend operator fun invoke() {
        val localEmo = viewModel.localEmojiList
        TextCache.writeText("local_emojis", GsonUtil.toJson(localEmo))
    }
}
