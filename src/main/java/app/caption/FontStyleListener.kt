/*
 * Applies a chosen font style preset to the subtitle. The stored subtitle SrtConfig, or a default
 * from resolutionHeight, takes the preset's colors, shadow, style index and border width. The
 * updated config is saved under a key built from it and then pushed to the caption engine.
 */
package app.caption

import com.syvavan.clip.module.util.GsonUtil
import app.editor2.OnFontStyleListener
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.bean.SrtConfig
import com.cynevel.lib.utils.LogUtil
import app.clip.glue.SrtConfigKeys
import app.clip.glue.SrtConfigStore
import app.clip.glue.SrtConfigStore2
import app.clip.glue.StringUtils

class FontStyleListener(
    private val resolutionHeight: Float,
    private val editor: CaptionEditor
) : OnFontStyleListener {
    override fun onFontStyleChanged(style: FontStyle) {
        LogUtil.i("CaptionUI", "onSrt: $style")
        val config = MmkvStore.readMmkvString(
            SrtConfig::class.java,
            "clazz",
            StringUtils.concat("cartoonSrtConfig_", editor.viewModel.localId ?: 0L, "key")
        )?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig.srtDefaultByHeight(resolutionHeight)

        // Seven fields are copied from the style; font size, alpha and font stay as stored.
        config.color = style.fontColor
        config.borderColor = style.borderColor
        config.backgroundColor = style.backgroundColor
        config.shadowColor = style.shadowColor
        config.shadowOffset = style.shadowOffset
        config.styleIndex = style.styleIndex
        config.borderWidth = style.borderWidth
        val configKey = SrtConfigKeys.buildConfigKey(config, "config", "cartoonSrtConfig_", editor.viewModel.localId ?: 0L)
        SrtConfigStore2.saveSrtConfig(
            config,
            SrtConfigStore.openDefaultStore(configKey, "key", config, "any"),
            configKey
        )
        // The whole config is applied, so the preview matches what was just saved.
        editor.nvsSteamViewModel.updateCaption(config = config)
    }
}
