/*
 * Bundles the full-screen preview activity and a Runnable in two final fields; nothing here
 * invokes the Runnable.
 */
package app.clip.glue;

import com.syvavan.clip.module.ui.act.FullScreenPreviewAct;

public final class FullScreenTask {
    public final FullScreenPreviewAct act;
    public final Runnable action;

    public FullScreenTask(FullScreenPreviewAct fullScreenPreviewAct, Runnable runnable) {
        this.act = fullScreenPreviewAct;
        this.action = runnable;
    }

}
