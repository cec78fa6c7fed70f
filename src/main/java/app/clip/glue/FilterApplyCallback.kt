/*
 * Applies a chosen filter config to every clip or to the clip at the popup position. It then
 * rebuilds the timeline and re-seeks so the preview shows the change, pushes history only when
 * needRefresh is true, and returns to the bottom menu.
 */
package app.clip.glue

import app.editor2.OnFilterConfigListener
import com.syvavan.clip.module.bean.FilterConfig
import com.syvavan.clip.module.ui.act.VideoEditingAct

class FilterApplyCallback(private val activity: VideoEditingAct) : OnFilterConfigListener {
    override fun onFilterConfig(config: FilterConfig, applyToAll: Boolean, needRefresh: Boolean?) {
        if (applyToAll) {
            for (clip in activity.imgAdapter.clipList!!) {
                clip.filter = config
            }
        } else {
            val adapter = activity.imgAdapter
            val pos = activity.popupClipPosition
            // popupClipPosition is a 1-based index into clipList; 0 or less applies the filter to no
            // clip.
            val targetClip = if(pos!!<=0) null else adapter.clipList!![pos - 1]
            targetClip?.filter = config
        }
        activity.buildTimeline()
        activity.seekTo(activity.currentPosition)
        // A null needRefresh counts as false.
        if (needRefresh == true) {
            activity.pushHistory(true)
        }
        activity.showBottomMenu()
    }
}
