/*
 * Reacts to streaming-context playback events for the export screen. At the end of the timeline it
 * pauses playback and resets the activity's current position to zero, so the next play starts from
 * the beginning. A stop is only logged, and preload completion is ignored.
 */
package app.clip.glue;

import com.syvavan.clip.module.ui.act.VideoExportActivity;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.cynevel.lib.utils.LogUtil;

public final class ExportPlaybackCallback implements NvsStreamingContext.PlaybackCallback {
    public final VideoExportActivity activity;

    public ExportPlaybackCallback(VideoExportActivity act) {
        this.activity = act;
    }

    @Override
    public final void onPlaybackEOF(NvsTimeline nvsTimeline) {
        VideoExportActivity act = this.activity;
        act.pausePlayback();
        this.activity.currentPositionSeconds = 0L;
    }

    @Override
    public final void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
    }

    @Override
    public final void onPlaybackStopped(NvsTimeline nvsTimeline) {
        LogUtil.i(activity.TAG, "onPlaybackStopped");
    }
}
