/*
 * On timeline prepare, writes the total playback duration into the controls' total-time label.
 */
package app.playback;

import app.editor2.TimeFormatUtil;

import android.widget.TextView;

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;

public final class PrepareDurationListener implements NvsSteamManager.OnNvsSteamStateListener {
    public final PlaybackControls holder;
    public PrepareDurationListener(PlaybackControls holder) {
        this.holder = holder;
    }

    @Override
    public void onPrepare() {
        // The duration is fetched again on each prepare, so every re-prepare rewrites the label.
        long duration = NvsSteamManager.Companion.getInstance().getDuration();
        // A non-positive duration leaves the total label untouched. Otherwise whole seconds are
        // shown, so 90500000 µs becomes 90.
        if (duration > 0L) {
            TextView totalTimeText = this.holder.totalTimeText;
            // A null label skips the update without error.
            if (totalTimeText != null) {
                totalTimeText.setText(TimeFormatUtil.formatMinSec(duration / (long)1000000));
            }
        }
    }
}
