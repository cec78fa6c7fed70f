/*
 * Reacts to the end of playback by pausing, moving the current position to the timeline's end and
 * refreshing the time label. The stop and preload callbacks do nothing.
 */
package app.clip.glue

import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.cynevel.lib.utils.LogUtil

/**
 * 播放监听 回调
 * 负责播放结束后的状态更新和UI刷新
 */
class PlaybackListener(private val activity: VideoEditingAct) : NvsStreamingContext.PlaybackCallback {
    override fun onPlaybackEOF(timeline: NvsTimeline) {
        //播放结束
        activity.pausePlayback()
        LogUtil.i(activity.logTag, "播放结束:${activity.mTimeline!!.duration}")
        // The duration is divided by 1000, so a duration of 5,000,000 gives 5,000.
        activity.currentPosition = (activity.mTimeline!!.duration / 1000)
        activity.updateCurrentTimeText()
    }

    override fun onPlaybackStopped(timeline: NvsTimeline?) {

    }


    override fun onPlaybackPreloadingCompletion(timeline: NvsTimeline?) {
    }


}
