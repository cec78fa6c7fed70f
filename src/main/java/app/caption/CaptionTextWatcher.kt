/*
 * Pushes live subtitle text edits to the caption engine using the stored subtitle style, or a
 * default built by srtDefaultByHeight from fontSize.
 */
package app.caption

import com.syvavan.clip.module.util.GsonUtil
import app.editor2.OnTextChangeListener
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.SrtConfig
import kotlin.jvm.internal.Ref
import app.clip.glue.StringUtils

class CaptionTextWatcher(
    private val lastText: Ref.ObjectRef<String>,
    private val fontSize: Float,
    private val editor: CaptionEditor
) : OnTextChangeListener {
    override fun onTextChanged(text: String) {
        // Repeated identical text is dropped; lastText is a shared reference, so the remembered
        // text is also visible to anyone else holding it.
        if (lastText.element == text) return
        lastText.element = text
        editor.nvsSteamViewModel.updateCaption(lastText.element, MmkvStore.readMmkvString(
            SrtConfig::class.java, "clazz", StringUtils.concat("cartoonSrtConfig_", editor.viewModel.localId ?: 0L, "key"))
            ?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig
            .srtDefaultByHeight(fontSize))
    }
}
