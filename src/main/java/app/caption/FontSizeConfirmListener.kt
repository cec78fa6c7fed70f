/*
 * Commits confirmed subtitle text with the stored or default style, then schedules a UI refresh
 * and records a caption history entry.
 */
package app.caption

import com.syvavan.clip.module.util.GsonUtil
import app.editor2.OnStringConfirmListener
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.SrtConfig
import com.cynevel.lib.Global
import app.clip.glue.StringUtils

class FontSizeConfirmListener(
    val fontSize: Float,
    val editor: CaptionEditor
) : OnStringConfirmListener {
    override fun onConfirm(text: String) {
        editor.nvsSteamViewModel.updateCaption(text, MmkvStore.readMmkvString(
            SrtConfig::class.java, "clazz", StringUtils.concat("cartoonSrtConfig_", editor.viewModel.localId ?: 0L, "key"))
            ?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig
            .srtDefaultByHeight(fontSize))
        Global.getMainThreadHandler().postDelayed(editor.refreshRunnable, 50)
        // This runs right away, after updateCaption, so the history snapshot holds the new text
        // before the 50 ms refresh fires.
        editor.viewModel.addHistory(null, editor.nvsSteamViewModel.captionData)
    }
}
