/*
 * Implements the sticker mute callback with an empty body, so a mute tap changes nothing.
 */
package redraw

import com.syvavan.clip.module.view.DrawRect

/** The cover shows no mute icon (it calls setMuteVisible(false)), so there is nothing to mute. */
class CoverStickerMuteListener : DrawRect.StickerMuteListener {
    override fun onStickerMute() {
    }
}
