/*
 * Keeps a row of horizontal track lists and the time ruler scrolled together and previews the time
 * under the scroll position. Scrolling pauses playback and marks the owner paused; going idle
 * posts a resume 200 ms later. Scroll offsets accumulate in the owner's imgPosition, shared with
 * EliminationFragment along with isScrolling, isPaused and scrollListeners.
 */
package app.elimination

import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.cynevel.lib.Global
import kotlin.math.max
import kotlin.math.roundToLong

class ScrollSyncListener(
    val owner: EliminationFragment,
    val recyclerViews: Array<RecyclerView>,
) : RecyclerView.OnScrollListener() {

    val resumeRunnable = Runnable { resumePlayback(owner) }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                owner.isScrolling = true
                if (NvsSteamManager.instance.isPlaying) {
                    NvsSteamManager.instance.pause()
                    owner.isPaused = true
                }
            }

            RecyclerView.SCROLL_STATE_IDLE -> {
                owner.isScrolling = false
                if (owner.isPaused) {
                    // If a drag starts within the 200 ms, isScrolling blocks the resume.
                    Global.getMainThreadHandler().postDelayed(resumeRunnable, 200L)
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        System.currentTimeMillis()
        val binding = owner.binding!!
        binding.rvTime.scrollBy(dx, 0)
        // Mirror the scroll on the other tracks without re-triggering their listeners
        for (i in recyclerViews.indices) {
            if (recyclerViews[i] != recyclerView) {
                // scrollListeners must be index-aligned with recyclerViews; removing the listener
                // stops the mirrored scroll from echoing back.
                recyclerViews[i].removeOnScrollListener(owner.scrollListeners[i]!!)
                recyclerViews[i].scrollBy(dx, 0)
                recyclerViews[i].addOnScrollListener(owner.scrollListeners[i]!!)
            }
        }
        // Clamped at zero: position 50 with dx -80 gives 0.
        owner.imgPosition = max(0, owner.imgPosition + dx)
        if (!NvsSteamManager.instance.isPlaying) {
            // For example, position 300 px at 0.1 px per ms previews 3000 ms.
            val time = (owner.imgPosition / owner.pixelsPerMs).roundToLong()
            NvsSteamManager.instance.preview(time, true)
        }
    }

    companion object {
        fun resumePlayback(owner: EliminationFragment) {
            if (!owner.isScrolling && !NvsSteamManager.instance.isPlaying && owner.isPaused) {
                NvsSteamManager.instance.play()
                owner.isPaused = false
            }
        }
    }
}
