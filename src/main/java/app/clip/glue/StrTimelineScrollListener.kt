/*
 * Keeps the subtitle and audio timelines and the time ruler in step with the list it watches, and
 * turns its scrolling into playback position. A drag pauses any playing video, and idle resumes it
 * after 200 ms. Each scroll adds dx to lastScrollX, converts it to a position, logs both and seeks
 * the preview unless exporting.
 */
package app.clip.glue

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import R.Logger
import com.syvavan.clip.module.ui.act.VideoEditingAct
import kotlin.math.roundToLong

class StrTimelineScrollListener(private val activity: VideoEditingAct) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // True only while a fling settles; every other state clears it.
        activity.hasPendingDraft = newState == RecyclerView.SCROLL_STATE_SETTLING
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                activity.isPreviewPlaying = true
                if (activity.isPlaying) {
                    activity.pausePlayback()
                    // Records that this drag paused playback, so the idle branch restarts it only
                    // then.
                    activity.isSubtitleEditing = true
                }
            }

            RecyclerView.SCROLL_STATE_IDLE -> {
                activity.isPreviewPlaying = false
                if (activity.isSubtitleEditing) {
                    Handler(Looper.getMainLooper()).postDelayed({ resetScrollState(activity) }, 200)
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // 移除监听防止冲突
        activity.mBinding.rvStrtimeline.removeOnScrollListener(activity.scrollListeners[0]!!)
        // Listener index 0 is rvStrtimeline's and 2 is rvAudiotimeline's; each is detached around
        // its scrollBy so the forwarded scroll is not passed on again.
        activity.mBinding.rvStrtimeline.scrollBy(dx, dy)
        activity.mBinding.rvStrtimeline.addOnScrollListener(activity.scrollListeners[0]!!)
        activity.mBinding.rvAudiotimeline.removeOnScrollListener(activity.scrollListeners[2]!!)
        activity.mBinding.rvAudiotimeline.scrollBy(dx, dy)
        activity.mBinding.rvAudiotimeline.addOnScrollListener(activity.scrollListeners[2]!!)
        // 同步滑动标尺
        activity.mBinding.rvTime.scrollBy(dx, dy)
        // While hasChanges is set the views still move, but the time position is not updated.
        if (!activity. hasChanges) {
            //防止超过零点
            activity.lastScrollX = Math.max(0, activity.lastScrollX + dx)
            // Example: lastScrollX 300 with minZoomScale 2 gives position 150.
            activity.currentPosition = (activity.lastScrollX / activity.minZoomScale).roundToLong()
            Logger.debug("scrollX " + activity.lastScrollX + " , timestamp " + activity.currentPosition)
            activity.syncAdapterTime()
            if (!activity.isExporting) {
                activity.updateSubtitle(false)
                activity.seekTo(activity.currentPosition)
            }
            activity.updateCurrentTimeText()
            activity.imgAdapter.onTouchRelease()
        }
    }

    companion object {
        private fun resetScrollState(activity: VideoEditingAct) {
            activity.startPlayback()
            activity.isSubtitleEditing = false
        }
    }
}
