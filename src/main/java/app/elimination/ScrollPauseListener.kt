/*
 * Pauses shared stream playback when the user starts dragging the list; flings and settling alone
 * do not pause it.
 */
package app.elimination

import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager

class ScrollPauseListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            NvsSteamManager.getInstance().pause()
        }
    }
}
