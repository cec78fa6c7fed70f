/*
 * Keeps the image and audio timelines and the time ruler in step with the list it watches, and
 * turns its scrolling into playback position. A drag pauses any playing video, and a return to
 * idle resumes it after 200 ms. Each scroll adds dx to lastScrollX, converts that to a position
 * and seeks the preview unless exporting.
 */
package app.clip.glue

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ui.act.VideoEditingAct
import kotlin.math.roundToLong

class ImgTimelineScrollListener(private val activity: VideoEditingAct) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // True only while a fling settles; every other state clears it.
        activity.hasPendingDraft = newState == RecyclerView.SCROLL_STATE_SETTLING
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                activity.isPreviewPlaying = true
                if (activity.isPlaying) {
                    activity.pausePlayback()
                    // Marks that this drag paused playback, so idle restarts it only in that case.
                    activity.isSubtitleEditing = true
                }
            }

            RecyclerView.SCROLL_STATE_IDLE -> {
                activity.isPreviewPlaying = false
                if (activity.isSubtitleEditing) {
                    Handler(Looper.getMainLooper()).postDelayed({ ImgTimelineScrollListener.resetScrollState(activity) }, 200)
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // 移除监听防止冲突
        activity.mBinding.rvImgtimeline.removeOnScrollListener(activity.scrollListeners[1]!!)
        activity.mBinding.rvImgtimeline.scrollBy(dx, dy)
        activity.mBinding.rvImgtimeline.addOnScrollListener(activity.scrollListeners[1]!!)
        activity.mBinding.rvAudiotimeline.removeOnScrollListener(activity.scrollListeners[2]!!)
        activity.mBinding.rvAudiotimeline.scrollBy(dx, dy)
        activity.mBinding.rvAudiotimeline.addOnScrollListener(activity.scrollListeners[2]!!)
        // 同步滑动标尺
        activity.mBinding.rvTime.scrollBy(dx, dy)
        // While hasChanges is set only the views move; position, preview and selection stay as
        // they are.
        if (!activity.hasChanges) {
            activity.lastScrollX = Math.max(0, activity.lastScrollX + dx)
            // Example: lastScrollX 450 with minZoomScale 1.5 gives currentPosition 300; the max(0,
            // …) above keeps it from going negative.
            activity. currentPosition = (activity.lastScrollX / activity.minZoomScale).roundToLong()
            activity.syncAdapterTime()
            if (!activity.isExporting) {
                activity.updateSubtitle(false)
                activity.seekTo(activity. currentPosition)
            }
            activity.updateCurrentTimeText()
            activity.srtAdapter.clearSelection()
            activity.imgAdapter.onTouchRelease()
        }
    }
    companion object{
        private fun resetScrollState(activity: VideoEditingAct) {
            activity.startPlayback()
            activity.isSubtitleEditing = false
        }
    }
}
