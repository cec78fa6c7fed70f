/*
 * Handles confirmation for a ScenePopup: on confirm it dismisses the popup's confirm dialog, if
 * one exists, and then runs the supplied action.
 */
package app.editor2;

import com.syvavan.clip.module.widget.ScenePopup;
import com.lxj.xpopup.core.CenterPopupView;

import kotlin.jvm.functions.Function0;

public final class ScenePopupConfirmListener implements OnConfirmCallback {

    public final ScenePopup popup;

    public final Function0 action;

    public ScenePopupConfirmListener(ScenePopup scenePopup, Function0 action) {
        this.popup = scenePopup;
        this.action = action;
    }

    @Override
    public final void onConfirm() {
        CenterPopupView confirmPopup = popup.getConfirmPopup();
        if (confirmPopup != null) {
            confirmPopup.dismiss();
        }
        // The action runs even when the popup had no confirm dialog to dismiss.
        this.action.invoke();
    }
}
