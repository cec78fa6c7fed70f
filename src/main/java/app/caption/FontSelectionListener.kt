/*
 * Applies a chosen font to the subtitle style. The stored subtitle SrtConfig for this localId, or
 * a default from resolutionHeight, gets the new FontInfo. It is then saved under a key derived
 * from it and sent to the caption engine.
 */
package app.caption

import com.syvavan.clip.module.util.GsonUtil
import app.editor2.OnFontInfoSelectedListener
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.FontInfo
import com.syvavan.clip.module.bean.SrtConfig
import app.clip.glue.SrtConfigKeys
import app.clip.glue.SrtConfigStore
import app.clip.glue.SrtConfigStore2
import app.clip.glue.StringUtils

class FontSelectionListener(
    private val resolutionHeight: Float,
    private val editor: CaptionEditor
) : OnFontInfoSelectedListener {
    override fun onFontSelected(fontInfo: FontInfo) {
        val config = MmkvStore.readMmkvString(
            SrtConfig::class.java,
            "clazz",
            StringUtils.concat("cartoonSrtConfig_", editor.viewModel.localId ?: 0L, "key")
        )?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig.srtDefaultByHeight(resolutionHeight)
        // Only fontInfo changes; size, colors and alpha keep their stored values.
        config.fontInfo = fontInfo
        val configKey = SrtConfigKeys.buildConfigKey(config, "config", "cartoonSrtConfig_", editor.viewModel.localId ?: 0L)
        SrtConfigStore2.saveSrtConfig(
            config,
            SrtConfigStore.openDefaultStore(configKey, "key", config, "any"),
            configKey
        )
        editor.nvsSteamViewModel.updateCaption(config = config)
    }
}
