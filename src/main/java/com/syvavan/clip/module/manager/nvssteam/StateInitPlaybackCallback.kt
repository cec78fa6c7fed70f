/*
 * Fans out each playback event (stopped, preloading completion and end of stream) to every
 * listener in NvsSteamManager.playbackCallbacks, passing the timeline through unchanged in the
 * collection's iteration order.
 */
package com.syvavan.clip.module.manager.nvssteam

import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline

class StateInitPlaybackCallback : NvsStreamingContext.PlaybackCallback {
    override fun onPlaybackStopped(nvsTimeline: NvsTimeline?) {

        // An empty collection makes each event a no-op.
        for (playbackCallback in NvsSteamManager.playbackCallbacks) {

            playbackCallback.onPlaybackStopped(nvsTimeline)
        }
    }

    override fun onPlaybackPreloadingCompletion(nvsTimeline: NvsTimeline?) {
        for (playbackCallback in NvsSteamManager.playbackCallbacks) {

            playbackCallback.onPlaybackPreloadingCompletion(nvsTimeline)
        }
    }

    override fun onPlaybackEOF(nvsTimeline: NvsTimeline?) {

        for (playbackCallback in NvsSteamManager.playbackCallbacks) {

            playbackCallback.onPlaybackEOF(nvsTimeline)
        }
    }
}
