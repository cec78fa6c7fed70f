/*
 * Changes the subtitle font. It loads the draft's saved SrtConfig, or a default sized by canvas
 * height, sets the chosen FontInfo, saves the whole config under the draft key and applies it. The
 * load, change, save and apply steps run in that order on each selection.
 */
package app.clip.glue

import com.syvavan.clip.module.util.GsonUtil
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.FontInfo
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.ui.act.VideoEditingAct
import app.editor2.OnFontInfoSelectedListener

/** 切换字幕字体样式，重新加载字幕渲染。 */
class SrtFontListener(
    private val activity: VideoEditingAct,
) : OnFontInfoSelectedListener {

    override fun onFontSelected(fontInfo: FontInfo) {
        val canvasHeight = activity.canvasHeight
        val json = MmkvStore.readMmkvString(
            SrtConfig::class.java, "clazz",
            StringUtils.concat("cartoonSrtConfig_", activity.mViewModel.draftId ?: 0L, "key")
        )
        val config =
            (if (json == null) null else GsonUtil.fromJson(json, SrtConfig::class.java) as SrtConfig?)
                ?: SrtConfig.srtDefaultByHeight(canvasHeight.toFloat())
        config.fontInfo = fontInfo
        // The key does not depend on the config; it is "cartoonSrtConfig_" plus the draft id, or 0
        // when the id is null.
        val key = SrtConfigKeys.buildConfigKey(config, "config", "cartoonSrtConfig_", activity.mViewModel.draftId ?: 0L)
        // Saving happens before applying, so the change is stored even if applying fails.
        SrtConfigStore2.saveSrtConfig(config, SrtConfigStore.openDefaultStore(key, "key", config, "any"), key)
        activity.applySrtConfig(config, true)
    }
}
