/*
 * Commits edited title text. It stores the text in the activity and draft, restores the bottom
 * menu and closes the subtitle panel. It then replaces the title caption, adding a new one only
 * for non-empty text, seeks, records history, and closes the editor 50 ms later on the main
 * thread.
 */
package app.clip.glue

import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.cynevel.lib.Global
import app.editor2.OnStringConfirmListener

class TitleConfirmListener(private val activity: VideoEditingAct) : OnStringConfirmListener {
    override fun onConfirm(text: String) {
        activity.currentFilter = text
        activity.draftBean.title = text
        activity.showBottomMenu()
        activity.toggleSrtPanel(false)
        if (activity.titleCaption != null) {
            activity.mTimeline.removeCaption(activity.titleCaption)
        }

        if (text.isNotEmpty()) {
            activity.addTitleCaption()
        }
        activity.seekTo(activity.currentPosition)
        activity.pushHistory(true)
        activity.subtitleUI.updateCaption(activity.titleCaption)
        Global.getMainThreadHandler().postDelayed(activity.subtitleUI.closeEditTask, 50)
    }
}
