/*
 * Receives one FontInfo value through a single callback method.
 */
package app.editor2;

import com.syvavan.clip.module.bean.FontInfo;

public interface OnFontInfoListener {

    void onFontInfo(FontInfo fontInfo);
}
