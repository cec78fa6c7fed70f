/*
 * Mirrors caption engine changes into CaptionEditor: each new subtitle or title caption is stored
 * and its vertices are collected into the matching rect, and a subtitle change made while editing
 * also schedules an attribute refresh.
 */
package app.caption

import com.meicam.sdk.NvsTimelineCaption
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.cynevel.lib.Global

class CaptionChangeListener(
    val editor: CaptionEditor
) : NvsSteamManager.OnCaptionChangeListener {
    override fun onCaptionChange(caption: NvsTimelineCaption?) {
        val ed = editor
        ed.subtitleCaption = caption
        ed.collectVertices(caption, ed.subtitleRect)
        if (ed.isEditingSubtitle()) {
            // The refresh runs 50 ms later on the main thread, not inline inside the engine
            // callback.
            Global.getMainThreadHandler().postDelayed({ ed.refreshSubtitleAttributes() }, 50)
        }
    }

    override fun onTitleChange(caption: NvsTimelineCaption?) {
        val ed = editor
        ed.titleCaption = caption
        ed.collectVertices(caption, ed.titleRect)
    }

    override fun onAppendCaptionComplete(firstCaption: NvsTimelineCaption) {

    }
}
