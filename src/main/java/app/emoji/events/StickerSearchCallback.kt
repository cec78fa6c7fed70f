/*
 * Handles grid events on the search screen. A tapped emoji goes to the preview activity through
 * the fragment's previewLauncher, which does nothing while that launcher is null. Long-press and
 * upload events are ignored.
 */
package app.emoji.events

import android.content.Intent
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.module.emojitovideo.EmojiPreviewActivity

class StickerSearchCallback(private val fragment: StickerSearchFragment) : EmojiCardListener {
    override fun onItemSelected(emoji: CardEmojiData) {
        val intent = Intent(fragment.context, EmojiPreviewActivity::class.java)
        intent.putExtra("emoji", emoji)
        fragment.previewLauncher?.launch(intent)
    }

    override fun onRefresh() {

    }

    override fun onDismiss() {

    }
}
