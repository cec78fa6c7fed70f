/*
 * Copies a chosen caption style (colors, border, shadow and style index) into the draft's title
 * config and reapplies it. The config is loaded as JSON from MmkvStore under the draft id, with
 * SrtConfig.titleDefault() as the fallback. It is then saved back and passed to applyTitleStyle,
 * the same round trip the font picker uses.
 */
package app.clip.glue

import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.ui.act.VideoEditingAct
import app.editor2.OnFontStyleListener
import com.syvavan.clip.module.util.GsonUtil
import app.subtitle.MmkvStore

class FontStyleListener(private val activity: VideoEditingAct) : OnFontStyleListener {
    override fun onFontStyleChanged(style: FontStyle) {
        var config = MmkvStore.readMmkvString(
            SrtConfig::class.java,
            "clazz",
            StringUtils.concat("cartoonTitleConfig_", activity.mViewModel.draftId ?: 0L, "key")
        )?.let { GsonUtil.fromJson(it, SrtConfig::class.java) }
        if (config == null) config = SrtConfig.titleDefault()

        // Only these seven fields change. The font, size and any other settings already in the
        // stored config are kept.
        config.color = style.fontColor
        config.borderColor = style.borderColor
        config.backgroundColor = style.backgroundColor
        config.shadowColor = style.shadowColor
        config.shadowOffset = style.shadowOffset
        config.styleIndex = style.styleIndex
        config.borderWidth = style.borderWidth

        val key = SrtConfigKeys.buildConfigKey(config, "data", "cartoonTitleConfig_", activity.mViewModel.draftId ?: 0L)
        SrtConfigStore2.saveSrtConfig(config, SrtConfigStore.openDefaultStore(key, "key", config, "any"), key)

        activity.applyTitleStyle(config, true)
    }
}
