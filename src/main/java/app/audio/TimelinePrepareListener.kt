/*
 * When the stream manager prepares, loads and observes the timeline config through the video play
 * UI, then, on tab 4 only, reapplies clip backgrounds from the elimination fragment's image
 * adapter.
 */
package app.audio

import app.elimination.EliminationFragment
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity

class TimelinePrepareListener(private val activity: VideoSecondRationActivity) : NvsSteamManager.OnNvsSteamStateListener {
    override fun onPrepare() {
        // No timeline means no config load and no refresh.
        if (NvsSteamManager.getInstance().timeline == null) return
        activity.videoPlayUI.loadAndObserveConfig(NvsSteamManager.getInstance().timeline!!) { refreshEliminationFragment(activity) }
    }

    companion object {
        private fun refreshEliminationFragment(activity: VideoSecondRationActivity) {
            if (activity.currentTab == 4) {
                // fragments[2] is cast to EliminationFragment, and the refresh stops if the image
                // adapter or the timeline is null when the callback runs.
                val eliminationFragment = activity.fragments[2] as EliminationFragment
                // The clips' kept backgrounds go back on the rebuilt video track, as in the main editor.
                val imgAdapter = eliminationFragment.imgAdapter ?: return
                activity.videoPlayUI.applyAllClipBackgrounds(NvsSteamManager.getInstance().timeline ?: return, imgAdapter)
            }
        }
    }
}
