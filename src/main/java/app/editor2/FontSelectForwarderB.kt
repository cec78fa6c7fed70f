/*
 * Passes a chosen font on to the selected-font listener, then marks the same font as selected in
 * the font selector view, always in that order.
 */
package app.editor2

import com.syvavan.clip.module.bean.FontInfo
import com.syvavan.clip.module.widget.FontSelectorView

class FontSelectForwarderB(private val listener: OnFontInfoSelectedListener,private val fontView: com.syvavan.clip.module.widget.FontSelectorView):OnFontInfoListener{
    override fun onFontInfo(fontInfo: com.syvavan.clip.module.bean.FontInfo) {
        listener.onFontSelected(fontInfo)
        com.syvavan.clip.module.widget.FontSelectorView.DEFAULT_INDEX
        this.fontView.applySelection(fontInfo)
    }
}
