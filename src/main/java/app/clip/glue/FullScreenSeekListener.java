/*
 * Drives the full-screen preview from its seek bar. Touching the bar pauses playback and releasing
 * it resumes. Each progress change converts the bar value into a play position. Outside export
 * mode it then looks up the subtitle entry at that position.
 */
package app.clip.glue;

import android.widget.SeekBar;

import com.syvavan.clip.module.ui.act.FullScreenPreviewAct;

public final class FullScreenSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final FullScreenPreviewAct activity;

    public FullScreenSeekListener(FullScreenPreviewAct act) {
        this.activity = act;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        FullScreenPreviewAct act = this.activity;
        // fromUser is not checked, so programmatic progress updates also move playPosition.
        // Example: progress 250 with progressUnit 4000 gives 250*4000/1000 = 1000.
        long position = act.playPosition = progress * act.progressUnit / 1000;
        if (!act.isExportMode) {
            // A null index, meaning no subtitle entry covers the position, leaves the captions and
            // lastCaptionIndex unchanged.
            Integer idx = act.findSrtIndex(position);
            // Refresh captions only when the seek moves into another subtitle entry
            if (idx != null && act.lastCaptionIndex != idx.intValue()) {
                act.updateCaptions();
                act.lastCaptionIndex = idx;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        FullScreenPreviewAct act = this.activity;
        act.pause();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        FullScreenPreviewAct act = this.activity;
        act.play();
    }
}
