/*
 * Receives one FontInfo through the onFontSelected callback method.
 */
package app.editor2;

import com.syvavan.clip.module.bean.FontInfo;

public interface OnFontInfoSelectedListener {
    void onFontSelected(FontInfo fontInfo);
}
