/*
 * Answers a mute request from the caption frame with an empty body.
 */
package app.clip.glue

import com.syvavan.clip.module.view.DrawRect

/** The editor holds captions only, no sticker with sound, so there is nothing to mute. */
class StickerMuteHandler : DrawRect.StickerMuteListener {
    override fun onStickerMute() {
    }
}
