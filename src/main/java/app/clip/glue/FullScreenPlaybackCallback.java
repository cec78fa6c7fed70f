/*
 * Pauses the full-screen preview when its timeline reaches the end. Stop and preload-completion
 * events are ignored. Unlike the export and preview callbacks, it does not reset the playback
 * position, which stays at the end.
 */
package app.clip.glue;

import com.syvavan.clip.module.ui.act.FullScreenPreviewAct;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

public final class FullScreenPlaybackCallback implements NvsStreamingContext.PlaybackCallback {
    public final FullScreenPreviewAct activity;

    public FullScreenPlaybackCallback(FullScreenPreviewAct act) {
        this.activity = act;
    }

    @Override
    public final void onPlaybackEOF(NvsTimeline nvsTimeline) {
        FullScreenPreviewAct act = this.activity;
        act.pause();
    }

    @Override
    public final void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
    }

    @Override
    public final void onPlaybackStopped(NvsTimeline nvsTimeline) {
    }
}
