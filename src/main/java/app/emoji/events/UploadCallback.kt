/*
 * Handles card events from the upload grid: a selected emoji opens EmojiPreviewActivity through
 * the fragment's previewLauncher, onRefresh enters selection mode and shows the delete icon, and
 * onDismiss asks the view model to upload.
 */
package app.emoji.events

import android.content.Intent
import android.view.View
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.module.emojitovideo.EmojiPreviewActivity
import java.lang.ref.WeakReference

class UploadCallback(val fragment: StickerUploadFragment) : EmojiCardListener {
    override fun onItemSelected(emoji: CardEmojiData) {
        // 跳转预览
        val intent = Intent(fragment.context, EmojiPreviewActivity::class.java)
        intent.putExtra("emoji", emoji)
        fragment.previewLauncher?.launch(intent)
    }

    override fun onRefresh() {
        // Throws if the fragment's view binding is null.
        val binding = fragment.binding!!

        binding.ivDelete.visibility = View.VISIBLE
        fragment.adapter?.let {
            it.selectedMap.clear()
            it.selectionMode = true
            it.notifyDataSetChanged()
        }
    }

    override fun onDismiss() {
        // The activity is passed weakly, so the view model holds no strong reference to it.
        fragment.viewModel?.uploadEmoji(WeakReference(fragment.activity))
    }
}
