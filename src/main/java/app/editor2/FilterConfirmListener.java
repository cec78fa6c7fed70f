/*
 * Handles confirmation for a FilterPopup: on confirm it dismisses the popup's confirm dialog, if
 * one exists, and then runs the supplied action.
 */
package app.editor2;

import com.syvavan.clip.module.widget.FilterPopup;
import com.lxj.xpopup.core.CenterPopupView;

import kotlin.jvm.functions.Function0;

public final class FilterConfirmListener implements OnConfirmCallback {

    public final FilterPopup popup;

    public final Function0 action;

    public FilterConfirmListener(FilterPopup filterPopup, Function0 action) {
        this.popup = filterPopup;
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
