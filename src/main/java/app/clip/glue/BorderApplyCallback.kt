/*
 * Applies a chosen border config to every clip in the image adapter's list or only to the clip at
 * the popup position. It then rebuilds the timeline, re-seeks to the current position so the
 * preview shows the change, optionally records history and returns to the bottom menu.
 */
package app.clip.glue

import app.editor2.OnFilterConfigListener
import com.syvavan.clip.module.bean.FilterConfig
import com.syvavan.clip.module.ui.act.VideoEditingAct

class BorderApplyCallback(private val activity: VideoEditingAct) : OnFilterConfigListener {
    override fun onFilterConfig(config: FilterConfig, applyToAll: Boolean, needRefresh: Boolean?) {
        if (applyToAll) {
            for (clip in activity.imgAdapter.clipList!!) {
                clip.border = config
            }
        } else {
            val adapter = activity.imgAdapter
            val pos = activity.popupClipPosition
            // popupClipPosition is a 1-based index into clipList; 0 or less selects no clip. Example: 3
            // targets clipList[2].
            val targetClip = if (pos!! <=0) null else adapter.clipList!![pos - 1]
            targetClip?.border = config
        }
        activity.buildTimeline()
        activity.seekTo(activity.currentPosition)
        // A null or false needRefresh skips the history push; only true records a step.
        if (needRefresh == true) {
            activity.pushHistory(true)
        }
        activity.showBottomMenu()
    }
}
