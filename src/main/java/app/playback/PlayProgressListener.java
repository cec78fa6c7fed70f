/*
 * Drives the playback overlay from player events. The controls fade out when playback starts and
 * return on pause or stop. Each progress tick moves the seek bar and the current-time label, but
 * only while the seek bar is visible.
 */
package app.playback;

import app.editor2.TimeFormatUtil;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;

public final class PlayProgressListener implements NvsSteamManager.OnPlayListener {
    public final PlaybackControls holder;
    public PlayProgressListener(PlaybackControls holder) {
        this.holder = holder;
    }

    @Override
    public void onPlay() {
        View controlsRoot = this.holder.controlsRoot;
        if (controlsRoot != null) {
            // Alpha only changes how the view is drawn, so the hidden controls stay in the layout
            // and keep their size.
            controlsRoot.setAlpha(0.0F);
        }
    }

    @Override
    public void onPause() {
        View controlsRoot = this.holder.controlsRoot;
        if (controlsRoot != null) {
            controlsRoot.setAlpha(1.0F);
        }
    }

    @Override
    public void onStop() {
        View controlsRoot = this.holder.controlsRoot;
        if (controlsRoot != null) {
            controlsRoot.setAlpha(1.0F);
        }
    }

    @Override
    public void onProgress(long l) {
        View bar = this.holder.seekBar;
        if (bar != null && bar.getVisibility() == View.VISIBLE) {
            long duration = NvsSteamManager.Companion.getInstance().getDuration();
            // This is the same seekBar field read as a ProgressBar, and it is null-checked again
            // before use.
            ProgressBar progressBar = this.holder.seekBar;
            if (progressBar != null) {
                // Progress is position (ms) divided by duration (µs), scaled to 0..1000, so 30000 of
                // 120000000 gives 250. Float division means a zero duration throws no exception.
                progressBar.setProgress((int)((float)l * 1000 / (float)duration * (float)1000));
            }
            TextView currentTimeText = this.holder.currentTimeText;
            if (currentTimeText != null) {
                // Integer division drops the remainder, so a position of 30999 shows as 30.
                currentTimeText.setText(TimeFormatUtil.formatMinSec(l / (long)1000));
            }
        }
    }
}
