/*
 * Answers the emoji screen's bottom menu taps. Every handler first pauses the shared
 * NvsSteamManager playback. Most then pass a feature key to the hosting EmojiToVideoActivity.
 * Replace instead opens AddEmojiDialog and, once an emoji is picked, rewrites the clip at the
 * playhead through the fragment's image adapter.
 */
package app.editor3

import app.editing.callback.EditFeature
import app.editing.callback.EditMenuListener
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoActivity
import com.syvavan.clip.module.module.emojitovideo.addemoji.AddEmojiDialog

/**
 * The emoji screen's bottom menu (menu type 4). Each entry pauses playback first; replace opens
 * the emoji dialog and puts the picked emoji in place of the clip at the playhead.
 */
class CartoonToolbarListener(private val fragment: EmojiToVideoEditFragment) : EditMenuListener() {

    /**
     * Read again on each tap; it is null once the fragment is detached, and the handlers then stop
     * after the pause.
     */
    private val editingActivity: EmojiToVideoActivity?
        get() = fragment.activity as EmojiToVideoActivity?

    override fun onBackgroundClick() {
        NvsSteamManager.getInstance().pause()
        editingActivity?.onBottomMenuSelected(EditFeature.BLUR, null)
    }

    override fun onReplaceClick() {
        NvsSteamManager.getInstance().pause()
        val activity = editingActivity ?: return
        val dialog = AddEmojiDialog(activity)
        // The replacement runs from this listener after the user picks, not when the dialog opens.
        dialog.onEmojiAddListener = { emoji -> replaceImage(emoji) }
        dialog.show()
    }

    override fun onMusicClick() {
        NvsSteamManager.getInstance().pause()
        editingActivity?.onBottomMenuSelected(EditFeature.MUSIC, null)
    }

    override fun onSubtitleClick() {
        NvsSteamManager.getInstance().pause()
        editingActivity?.onBottomMenuSelected(EditFeature.SUBTITLE, null)
    }

    override fun onTitleClick() {
        NvsSteamManager.getInstance().pause()
        editingActivity?.onBottomMenuSelected(EditFeature.TITLE, null)
    }

    override fun onAdjustClick() {
        NvsSteamManager.getInstance().pause()
        editingActivity?.onBottomMenuSelected(EditFeature.SPEED, null)
    }

    /**
     * The clip index is selectedIndex - 1, as the screen's video replacement reads it; the clip
     * list is then handed to the fragment, which rebuilds the engine's clips from it.
     */
    private fun replaceImage(emoji: CardEmojiData) {
        val adapter = fragment.imgAdapter ?: return
        // Selecting by playhead first makes selectedIndex point at the clip under the playhead,
        // not at the last tapped cell.
        adapter.selectClipAtPlayhead()
        val index = adapter.selectedIndex - 1
        // getOrNull stops an out-of-range index: selectedIndex 0 gives -1, and nothing changes.
        val clip = adapter.clipList.getOrNull(index) ?: return
        clip.type = 0
        clip.path = emoji.url
        fragment.onImageListChanged(adapter.clipList)
        // Redraws only that cell, using the adapter position, which is one more than the clip
        // index.
        adapter.notifyItemChanged(adapter.selectedIndex)
    }
}
