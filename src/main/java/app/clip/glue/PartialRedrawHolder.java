package app.clip.glue;

import com.syvavan.clip.module.ui.act.PartialRedrawActivity;

/**
 * Holds the activity and declares no OnProgressChangeListener methods itself.
 */
public final class PartialRedrawHolder implements OnProgressChangeListener {
    public final PartialRedrawActivity activity;

    public PartialRedrawHolder(PartialRedrawActivity activity2) {
        this.activity = activity2;
    }
}
