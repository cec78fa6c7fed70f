/*
 * Popup callback whose one effect is colouring the popup title dark grey when the popup is
 * created; ToastUtil.showLoading attaches it to its loading popup, and every other hook does
 * nothing, with onBackPressed returning false.
 */
package R;

import android.graphics.Color;
import android.widget.TextView;

import com.syvavan.clip.module.R;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.XPopupCallback;

public final class TitleColorCallback implements XPopupCallback {
    /**
     * The popup's content view must hold a TextView with id tv_title; otherwise findViewById
     * returns null and this call throws.
     */
    @Override
    public final void onCreated(final BasePopupView popupView) {
        ((TextView) popupView.getPopupContentView().findViewById(R.id.tv_title)).setTextColor(Color.parseColor("#333333"));
    }

    @Override
    public final void onShow(BasePopupView popupView) {
        // No-op
    }

    @Override
    public final void beforeShow(BasePopupView popupView) {
        // No-op
    }

    @Override
    public final void beforeDismiss(BasePopupView popupView) {
        // No-op
    }

    @Override
    public final void onDismiss(BasePopupView popupView) {
        // No-op
    }

    @Override
    public final void onKeyBoardStateChanged(BasePopupView popupView, int height) {
        // No-op
    }

    @Override
    public final boolean onBackPressed(BasePopupView popupView) {
        return false;
    }

    @Override
    public final void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft) {
        // No-op
    }

    @Override
    public final void onClickOutside(BasePopupView popupView) {
        // No-op
    }
}
