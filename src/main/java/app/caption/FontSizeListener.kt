/*
 * Three callbacks from the size and alpha controls each follow one path: read the saved title
 * config for the local id or the title default, change one field, save it under the built config
 * key and update the title with the host's scale and rotation. Each call starts from the stored
 * copy, so earlier saved edits are kept and only the one field changes.
 */
package app.caption

import app.clip.glue.SrtConfigKeys
import app.clip.glue.SrtConfigStore
import app.clip.glue.SrtConfigStore2
import app.clip.glue.StringUtils
import com.syvavan.clip.module.util.GsonUtil
import app.editor2.OnSizeChangeListener
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.SrtConfig

class FontSizeListener(val host: CaptionEditor) : OnSizeChangeListener {
    override fun onSizeChanged(size: Int) {
        val lid = host.viewModel.localId ?: 0L
        val key = StringUtils.concat("cartoonTitleConfig_", lid, "key")
        val raw = MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", key)
        // The elvis applies to the whole let result, so the title default is used both when
        // nothing is stored and when parsing yields null.
        val cfg = raw?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig.titleDefault()
        cfg.fontSize = size
        val lid2 = host.viewModel.localId ?: 0L
        val confKey = SrtConfigKeys.buildConfigKey(cfg, "data", "cartoonTitleConfig_", lid2)
        val store = SrtConfigStore.openDefaultStore(confKey, "key", cfg, "any")
        SrtConfigStore2.saveSrtConfig(cfg, store, confKey)
        host.nvsSteamViewModel.updateTitle(cfg, host.titleScaleRotate)
    }

    override fun onAlphaChanged(alpha: Int) {
        val lid = host.viewModel.localId ?: 0L
        val key = StringUtils.concat("cartoonTitleConfig_", lid, "key")
        val raw = MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", key)
        val cfg = raw?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig.titleDefault()
        // The value is treated as a percent and divided by 100f so the result stays a float, e.g.
        // 75 becomes 0.75f, where integer division would give 0.
        cfg.alpha = alpha / 100f
        val lid2 = host.viewModel.localId ?: 0L
        val confKey = SrtConfigKeys.buildConfigKey(cfg, "data", "cartoonTitleConfig_", lid2)
        val store = SrtConfigStore.openDefaultStore(confKey, "key", cfg, "any")
        SrtConfigStore2.saveSrtConfig(cfg, store, confKey)
        // updateTitle gets the same cfg instance that was just saved, so the shown title and the
        // stored config carry the same values.
        host.nvsSteamViewModel.updateTitle(cfg, host.titleScaleRotate)
    }

    /**
     * Same effect as onSizeChanged: both set fontSize, save, then push the config to the
     * title.
     */
    override fun onSizeSelected(size: Int) {
        val lid = host.viewModel.localId ?: 0L
        val key = StringUtils.concat("cartoonTitleConfig_", lid, "key")
        val raw = MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", key)
        val cfg = raw?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig.titleDefault()
        cfg.fontSize = size
        val lid2 = host.viewModel.localId ?: 0L
        val confKey = SrtConfigKeys.buildConfigKey(cfg, "data", "cartoonTitleConfig_", lid2)
        val store = SrtConfigStore.openDefaultStore(confKey, "key", cfg, "any")
        SrtConfigStore2.saveSrtConfig(cfg, store, confKey)
        host.nvsSteamViewModel.updateTitle(cfg, host.titleScaleRotate)
    }
}
