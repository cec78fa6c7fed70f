/*
 * Handles a picked filter by assigning it to every clip or only to the clip that getPreviousClip
 * returns, then rebuilds the timeline and re-seeks to the current position before the bottom menu
 * returns.
 */
package app.clip.glue

import com.syvavan.clip.module.bean.FilterConfig
import com.syvavan.clip.module.ui.act.VideoEditingAct
import app.editor2.OnFilterConfigListener

/** 滤镜选择回调：根据“全局/当前”版本更新 clip 滤镜，并重建时间线/回到编辑态。 */
class FilterPickListener(
    private val activity: VideoEditingAct,
) : OnFilterConfigListener {
    override fun onFilterConfig(
        config: FilterConfig,
        isGlobal: Boolean,
        showMenuAfter: Boolean?
    ) {
        if (isGlobal) {
            // Every clip gets the same FilterConfig instance, so later changes to that object
            // reach all of them.
            activity.imgAdapter.clipList.forEach {
                it.specialEffect = config

            }

        } else {
            val clip = activity.imgAdapter.getPreviousClip()

            // If there is no previous clip, nothing is assigned, but the timeline is still
            // rebuilt.
            clip?.specialEffect = config

        }
        activity.buildTimeline()
        activity.seekTo(activity.currentPosition)
        // A null flag counts as false, so history is pushed only when it is explicitly true.
        if (showMenuAfter == true) {
            activity.pushHistory(true)
        }
        activity.showBottomMenu()
    }
}
