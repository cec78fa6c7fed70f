/*
 * When the preview timeline reaches its end, this callback pauses playback and resets the
 * activity's current position to zero, so a following play restarts from the start. Stop and
 * preload-completion events are ignored, and no other state is touched.
 */
package app.clip.glue;

import com.syvavan.clip.module.ui.act.VideoPreviewActivity;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

public final class PreviewPlaybackCallback implements NvsStreamingContext.PlaybackCallback {
    public final VideoPreviewActivity activity;

    public PreviewPlaybackCallback(VideoPreviewActivity act) {
        this.activity = act;
    }

    @Override
    public final void onPlaybackEOF(NvsTimeline nvsTimeline) {
        VideoPreviewActivity act = this.activity;
        act.pause();
        this.activity.currentPosition = 0L;
    }

    @Override
    public final void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
    }

    @Override
    public final void onPlaybackStopped(NvsTimeline nvsTimeline) {
    }
}
