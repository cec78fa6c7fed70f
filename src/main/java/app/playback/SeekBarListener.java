package app.playback;

import android.widget.SeekBar;

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback pauses while the thumb is dragged.
        NvsSteamManager.Companion.getInstance().pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is per mille of the duration (µs); seek takes ms. A null seek bar seeks to 0.
        NvsSteamManager.Companion.getInstance().seek(seekBar != null ? seekBar.getProgress() * NvsSteamManager.Companion.getInstance().getDuration() / 1000000 : 0L);
    }
}
