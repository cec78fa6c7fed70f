/*
 * Turns caption-list events into caption display changes on the fragment's stream view model. Only
 * the subtitle visibility toggle does any work.
 */
package app.clip.immediate

import app.music.adapter.CaptionListener

class CaptionCallback(val fragment: ShortVideoEliminationFragment) : CaptionListener {
    override fun onStartEdit() {
    }

    override fun onSubtitleItemClick() {

    }

    override fun onImageSelectionCleared() {
    }

    override fun onSubtitleVisibilityChanged(isChecked: Boolean) {
        // With no caption data loaded, the toggle does nothing. A checked box hides captions; an
        // unchecked box shows them again from the adapter's current items.
        if(fragment.nvsSteamViewModel?.captionData == null) return
        if (isChecked) {
            fragment.nvsSteamViewModel?.hideCaption()
        } else {
            fragment.nvsSteamViewModel?.showCaption(
                fragment.strtAdapter!!.getItems(),
                fragment.nvsSteamViewModel!!.captionData!!
            )
        }
    }

    override fun onTrackUpdate() {
    }

    override fun onPreviewRefresh() {
    }

}
