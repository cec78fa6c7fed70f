/*
 * Stores a chosen font in the title caption config of the current draft and reapplies it. The
 * config is read from MmkvStore as JSON, or taken from SrtConfig.titleDefault() when nothing is
 * stored. Its fontInfo is replaced, it is saved back under a key built from the draft id, and it
 * is passed to applyTitleStyle. A draft without an id uses 0 in both keys.
 */
package app.clip.glue

import com.syvavan.clip.module.bean.FontInfo
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.ui.act.VideoEditingAct
import app.editor2.OnFontInfoSelectedListener
import com.syvavan.clip.module.util.GsonUtil
import app.subtitle.MmkvStore

class FontInfoListener(private val activity: VideoEditingAct) : OnFontInfoSelectedListener {
    override fun onFontSelected(fontInfo: FontInfo) {
        var config = MmkvStore.readMmkvString(
            SrtConfig::class.java,
            "clazz",
            StringUtils.concat("cartoonTitleConfig_", activity.mViewModel.draftId ?: 0L, "key")
        )?.let { GsonUtil.fromJson(it, SrtConfig::class.java) }
        if (config == null) config = SrtConfig.titleDefault()

        config.fontInfo = fontInfo

        val key = SrtConfigKeys.buildConfigKey(config, "data", "cartoonTitleConfig_", activity.mViewModel.draftId ?: 0L)
        SrtConfigStore2.saveSrtConfig(config, SrtConfigStore.openDefaultStore(key, "key", config, "any"), key)
        activity.applyTitleStyle(config, true)
    }
}
