/*
 * Keeps the title caption in step with typed text: new text is appended as a title using the
 * stored or default title style and is then saved.
 */
package app.caption

import com.syvavan.clip.module.util.GsonUtil
import app.editor2.OnTextChangeListener
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.SrtConfig
import app.clip.glue.StringUtils

class TitleTextListener(
    val editor: CaptionEditor
) : OnTextChangeListener {
    override fun onTextChanged(text: String) {
        val ed = editor
        // Unchanged text exits early, so no engine call or save happens.
        if (ed.titleText == text) return
        ed.titleText = text
        ed.nvsSteamViewModel.appendTitle(
            ed.titleText,
            MmkvStore.readMmkvString(
                SrtConfig::class.java,
                "clazz",
                StringUtils.concat("cartoonTitleConfig_", ed.viewModel.localId ?: 0L, "key")
            )?.let { GsonUtil.fromJson(it, SrtConfig::class.java) }
                ?: SrtConfig.titleDefault()
        )
        ed.viewModel.saveTitle(ed.titleText)
    }
}
