/*
 * Handles a font pick for the title: it loads the saved title config for the current local id, or
 * the title default if none is stored, swaps in the chosen font, saves the config again and pushes
 * it to the title with the host's current scale and rotation.
 */
package app.caption

import app.clip.glue.SrtConfigKeys
import app.clip.glue.SrtConfigStore
import app.clip.glue.SrtConfigStore2
import app.clip.glue.StringUtils
import com.syvavan.clip.module.util.GsonUtil
import app.editor2.OnFontInfoSelectedListener
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.FontInfo
import com.syvavan.clip.module.bean.SrtConfig

class FontSelectListener(val host: CaptionEditor) : OnFontInfoSelectedListener {
    override fun onFontSelected(fontInfo: FontInfo) {
        // A null local id becomes 0, so every editor without an id reads and writes the same saved
        // config.
        val lid = host.viewModel.localId ?: 0L
        val key = StringUtils.concat("cartoonTitleConfig_", lid, "key")
        val raw = MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", key)
        val cfg = raw?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig.titleDefault()
        cfg.fontInfo = fontInfo
        val lid2 = host.viewModel.localId ?: 0L
        val confKey = SrtConfigKeys.buildConfigKey(cfg, "data", "cartoonTitleConfig_", lid2)
        val store = SrtConfigStore.openDefaultStore(confKey, "key", cfg, "any")
        SrtConfigStore2.saveSrtConfig(cfg, store, confKey)
        host.nvsSteamViewModel.updateTitle(cfg, host.titleScaleRotate)
    }
}
