/*
 * Reacts to grid events on the history screen. Tapping an emoji opens the preview activity through
 * the fragment's launcher. A long press shows the delete button and puts the grid into
 * multi-select mode with an empty selection, while the upload event does nothing.
 */
package app.emoji.events

import android.content.Intent
import android.view.View
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.module.emojitovideo.EmojiPreviewActivity

class StickerHistoryCallback(private val fragment: StickerHistoryFragment) : EmojiCardListener {
    override fun onItemSelected(emoji: CardEmojiData) {
        val intent = Intent(fragment.context, EmojiPreviewActivity::class.java)
        intent.putExtra("emoji", emoji)
        // Nothing launches while the fragment's launcher is still null.
        fragment.pickEmojiLauncher?.launch(intent)
    }

    override fun onRefresh() {
        fragment.binding!!.ivDelete.visibility = View.VISIBLE
        fragment.adapter?.apply {
            selectedMap.clear()
            selectionMode = true
            notifyDataSetChanged()
        }
    }

    override fun onDismiss() {

    }
}
