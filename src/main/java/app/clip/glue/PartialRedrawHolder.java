/*
 * Connects the custom progress bar to the partial redraw screen's ring brush view. Each progress
 * value goes straight through as the brush diameter, with no scaling or clamping, so progress 40
 * becomes diameter 40.
 */
package app.clip.glue;

import com.syvavan.clip.module.ui.act.CustomProgressBar;
import com.syvavan.clip.module.ui.act.PartialRedrawActivity;

/**
 * Sets the brush size from the slider's progress.
 */
public final class PartialRedrawHolder implements OnProgressChangeListener {
    public final PartialRedrawActivity activity;

    public PartialRedrawHolder(PartialRedrawActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onProgressChange(CustomProgressBar view, int progress) {
        activity.viewBinding.ringBrushView.setBrushDiameter(progress);
    }
}
