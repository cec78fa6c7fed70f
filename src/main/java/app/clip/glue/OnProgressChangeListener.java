/*
 * A single callback that receives the bar and its current integer progress value.
 */
package app.clip.glue;

import com.syvavan.clip.module.ui.act.CustomProgressBar;

/**
 * Hears the progress of a CustomProgressBar while it is dragged and when it is released.
 */
public interface OnProgressChangeListener {
    void onProgressChange(CustomProgressBar view, int progress);
}
