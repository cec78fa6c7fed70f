/*
 * A confirm callback whose onConfirm is empty, so confirming through this listener triggers no
 * action.
 */
package app.clip.glue;

import app.editor2.OnConfirmListener;

public final class ConfirmListener implements OnConfirmListener {
    @Override
    public final void onConfirm() {
    }
}
