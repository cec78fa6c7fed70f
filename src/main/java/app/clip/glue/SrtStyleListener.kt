/*
 * Applies a picked font style to the subtitles. It loads the draft's saved SrtConfig or a
 * canvas-height default, copies the style's colours, shadow, border width and style index into it,
 * saves it under the draft key and applies it with true.
 */
package app.clip.glue

import com.syvavan.clip.module.util.GsonUtil
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.ui.act.VideoEditingAct
import app.editor2.OnFontStyleListener

class SrtStyleListener(
    private val activity: VideoEditingAct,
) : OnFontStyleListener {

    override fun onFontStyleChanged(fontStyle: FontStyle) {
        val canvasHeight = activity.canvasHeight
        val json = MmkvStore.readMmkvString(
            SrtConfig::class.java, "clazz",
            StringUtils.concat("cartoonSrtConfig_", activity.mViewModel.draftId ?: 0L, "key")
        )
        val config =
            (if (json == null) null else GsonUtil.fromJson(json, SrtConfig::class.java) as SrtConfig?)
                ?: SrtConfig.srtDefaultByHeight(canvasHeight.toFloat())
        // Only these seven fields are replaced; font, size and any other settings keep their saved
        // values.
        config.apply {
            color = fontStyle.fontColor
            borderColor = fontStyle.borderColor
            backgroundColor = fontStyle.backgroundColor
            shadowColor = fontStyle.shadowColor
            shadowOffset = fontStyle.shadowOffset
            styleIndex = fontStyle.styleIndex
            borderWidth = fontStyle.borderWidth
        }
        // The save uses the same draft-based key that the read uses, so the next listener call
        // reads this styled config.
        val key = SrtConfigKeys.buildConfigKey(config, "config", "cartoonSrtConfig_", activity.mViewModel.draftId ?: 0L)
        SrtConfigStore2.saveSrtConfig(config, SrtConfigStore.openDefaultStore(key, "key", config, "any"), key)
        activity.applySrtConfig(config, true)
    }
}
