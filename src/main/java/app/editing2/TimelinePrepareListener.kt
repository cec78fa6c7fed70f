/*
 * When the streaming engine reports that it is prepared, hands its current timeline to the
 * activity's play UI for loading. Nothing happens if no timeline exists yet.
 */
package app.editing2

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2

class TimelinePrepareListener(private val activity: VideoEditingActivityV2) :
    NvsSteamManager.OnNvsSteamStateListener {
    override fun onPrepare() {
        // 检查timeline是否有效
        val timeline = NvsSteamManager.getInstance().timeline ?: return

        activity.videoPlayUI.loadAndObserveConfig(timeline
        ) {
        }
    }
}
