/*
 * Holds one EffectPopupNew reference in a final field.
 */
package app.editor2;

import com.syvavan.clip.module.widget.EffectPopupNew;

public final class EffectPopupHolder {

    public final EffectPopupNew popup;

    public EffectPopupHolder(EffectPopupNew effectPopupNew) {
        this.popup = effectPopupNew;
    }
}
