/*
 * Shows the cut-out activity's play-button image only while playback is not running. It is hidden
 * on play and shown again on pause or stop, and progress ticks are ignored.
 */
package app.audio;

import com.syvavan.clip.module.databinding.ActivityCutOutVideoBinding;
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;
import com.syvavan.clip.module.ui.secondreation.CutOutVideoActivity;

public final class CutOutPlayListener implements NvsSteamManager.OnPlayListener {
    public final CutOutVideoActivity activity;
    public CutOutPlayListener(CutOutVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(long l) {
    }

    @Override
    public void onPlay() {
        ((ActivityCutOutVideoBinding) activity.getViewBinding()).imageViewPlay.setVisibility(8);
    }

    @Override
    public void onPause() {
        ((ActivityCutOutVideoBinding) activity.getViewBinding()).imageViewPlay.setVisibility(0);
    }

    @Override
    public void onStop() {
        ((ActivityCutOutVideoBinding) activity.getViewBinding()).imageViewPlay.setVisibility(0);
    }
}
