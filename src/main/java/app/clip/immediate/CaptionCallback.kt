package app.clip.immediate

import app.music.adapter.CaptionListener

/**
 * Only the toggle has behaviour; the other callbacks are no-ops.
 */
class CaptionCallback(val fragment: ShortVideoEliminationFragment) : CaptionListener {
    override fun onCaptionReset() {
    }

    override fun onShow() {

    }

    override fun onHide() {
    }

    /**
     * Checked hides captions; unchecked shows them again from the adapter items. Nothing happens
     * before captionData is loaded.
     */
    override fun onCaptionToggle(isChecked: Boolean) {
        if(fragment.steamViewModel?.captionData == null) return
        if (isChecked) {
            fragment.steamViewModel?.hideCaption()
        } else {
            fragment.steamViewModel?.showCaption(
                fragment.strtAdapter!!.items!!,
                fragment.steamViewModel!!.captionData!!
            )
        }
    }

    override fun onDestroyCaption() {
    }

    override fun onCancelCaption() {
    }

}
