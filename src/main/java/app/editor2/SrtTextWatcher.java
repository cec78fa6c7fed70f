/*
 * Watches edits and, after each one, passes the whole text to the popup's text-change listener, if
 * one is set, then logs it under the popup's tag.
 */
package app.editor2;

import android.text.Editable;
import android.text.TextWatcher;

import com.syvavan.clip.module.widget.SrtStyleNewPopup;
import com.cynevel.lib.utils.LogUtil;

public final class SrtTextWatcher implements TextWatcher {

    public final SrtStyleNewPopup popup;

    public SrtTextWatcher(SrtStyleNewPopup srtStyleNewPopup) {
        this.popup = srtStyleNewPopup;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // String.valueOf turns a null Editable into "null" instead of throwing.
        String str = String.valueOf(editable);
        OnTextChangeListener onTextChangeListener = popup.getOnTextChangeListener();
        if (onTextChangeListener != null) {
            onTextChangeListener.onTextChanged(str);
        }

        LogUtil.i(popup.getTAG(), "TextChangedListener str:" + str);

    }

    /**
     * Only afterTextChanged does anything; the two other callbacks stay empty.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
