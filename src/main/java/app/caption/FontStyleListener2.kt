/*
 * Applies a chosen style preset to the title: the saved config, or the title default, takes the
 * style's text, border, background and shadow colors, shadow offset, style index and border width,
 * is saved and then sent to the title with the host's scale and rotation.
 */
package app.caption

import app.clip.glue.SrtConfigKeys
import app.clip.glue.SrtConfigStore
import app.clip.glue.SrtConfigStore2
import app.clip.glue.StringUtils
import com.syvavan.clip.module.util.GsonUtil
import app.editor2.OnFontStyleListener
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.bean.SrtConfig

class FontStyleListener2(val host: CaptionEditor) : OnFontStyleListener {
    override fun onFontStyleChanged(style: FontStyle) {
        val lid = host.viewModel.localId ?: 0L
        val key = StringUtils.concat("cartoonTitleConfig_", lid, "key")
        val raw = MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", key)
        val cfg = raw?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig.titleDefault()
        // The style fields are copied as a group, so a new preset replaces those values from the
        // previous one, while font, size and alpha stay as stored.
        cfg.color = style.fontColor
        cfg.borderColor = style.borderColor
        cfg.backgroundColor = style.backgroundColor
        cfg.shadowColor = style.shadowColor
        cfg.shadowOffset = style.shadowOffset
        cfg.styleIndex = style.styleIndex
        cfg.borderWidth = style.borderWidth
        val lid2 = host.viewModel.localId ?: 0L
        val confKey = SrtConfigKeys.buildConfigKey(cfg, "data", "cartoonTitleConfig_", lid2)
        val store = SrtConfigStore.openDefaultStore(confKey, "key", cfg, "any")
        SrtConfigStore2.saveSrtConfig(cfg, store, confKey)
        host.nvsSteamViewModel.updateTitle(cfg, host.titleScaleRotate)
    }
}
