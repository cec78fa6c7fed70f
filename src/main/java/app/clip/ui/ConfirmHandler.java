/*
 * Closes the dialog's confirm popup, if one exists, and then runs the stored callback. The
 * callback runs even when there is no popup to close.
 */
package app.clip.ui;

import app.editor2.OnConfirmCallback;

import com.syvavan.clip.module.ui.dialog.CanvasDialog;
import com.lxj.xpopup.core.CenterPopupView;

import kotlin.jvm.functions.Function0;

public final class ConfirmHandler implements OnConfirmCallback {
    public final CanvasDialog dialog;
    public final Function0 onConfirmed;
    public ConfirmHandler(CanvasDialog dialog, Function0 function0) {
        this.dialog = dialog;
        this.onConfirmed = function0;
    }

    @Override
    public void onConfirm() {
        // The popup is read from the dialog when confirm happens, not when the handler is built.
        CenterPopupView popup = this.dialog.getConfirmPopup();
        if (popup != null) {
            popup.dismiss();
        }
        this.onConfirmed.invoke();
    }
}
