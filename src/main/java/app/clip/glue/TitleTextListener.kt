/*
 * Rebuilds the title caption on each text change. Empty text leaves no caption. It then seeks,
 * refreshes the subtitle UI and records history, and unlike the confirm path it leaves the panels
 * and editor as they are.
 */
package app.clip.glue

import com.syvavan.clip.module.ui.act.VideoEditingAct
import app.editor2.OnTextChangeListener

class TitleTextListener(private val activity: VideoEditingAct) : OnTextChangeListener {
    override fun onTextChanged(text: String) {
        activity.currentFilter = text
        activity.draftBean.title = text
        if (activity.titleCaption != null) {
            activity.mTimeline.removeCaption(activity.titleCaption)
        }

        if (text.isNotEmpty()) {
            activity.addTitleCaption()
        }
        activity.seekTo(activity.currentPosition)
        activity.subtitleUI.updateCaption(activity.titleCaption)
        activity.pushHistory(true)
    }
}
