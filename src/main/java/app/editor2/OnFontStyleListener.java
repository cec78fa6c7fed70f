/*
 * Receives a FontStyle; SrtStyleSeekListener sends one for each border-width change.
 */
package app.editor2;

import com.syvavan.clip.module.bean.FontStyle;

public interface OnFontStyleListener {

    void onFontStyleChanged(FontStyle fontStyle);
}
