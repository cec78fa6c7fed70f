/*
 * Links the preview seek bar to playback. Touching the bar pauses, and releasing it plays again.
 * Every progress change, including ones not made by the user, sets the activity's current
 * position.
 */
package app.clip.glue;

import android.widget.SeekBar;

import com.syvavan.clip.module.ui.act.VideoPreviewActivity;

public final class PreviewSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final VideoPreviewActivity activity;

    public PreviewSeekListener(VideoPreviewActivity act) {
        this.activity = act;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is cast to long before the multiply, so progress*seekUnit is computed in long
        // arithmetic rather than int. Example: progress 300 with seekUnit 2000 gives 300*2000/1000
        // = 600.
        this.activity.currentPosition = (((long) progress) * this.activity.seekUnit) / 1000;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        VideoPreviewActivity act = this.activity;
        act.pause();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        VideoPreviewActivity act = this.activity;
        act.play();
    }
}
