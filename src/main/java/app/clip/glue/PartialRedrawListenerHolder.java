/*
 * Implements the partial redraw callback while only storing the partial redraw activity; it
 * overrides no callback methods here.
 */
package app.clip.glue;

import app.clip.ui.PartialRedrawCallback;
import com.syvavan.clip.module.ui.act.PartialRedrawActivity;

public final class PartialRedrawListenerHolder implements PartialRedrawCallback {
    public final PartialRedrawActivity activity;

    public PartialRedrawListenerHolder(PartialRedrawActivity activity2) {
        this.activity = activity2;
    }
}
