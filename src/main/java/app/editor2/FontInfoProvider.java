/*
 * Supplies a FontInfo through getInnerFontInfo whenever it is asked.
 */
package app.editor2;

import com.syvavan.clip.module.bean.FontInfo;

public interface FontInfoProvider {

    FontInfo getInnerFontInfo();
}
