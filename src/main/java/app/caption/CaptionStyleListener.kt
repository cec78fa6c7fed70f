/*
 * Handles the size, alpha and border-width controls for the subtitle style. Each callback reads
 * the stored subtitle SrtConfig for the current localId, falling back to a default sized by
 * resolutionHeight. It changes one field, saves the config under a key built from it, then pushes
 * it to the caption engine. Nothing is cached, so every change starts from what storage holds.
 */
package app.caption

import com.syvavan.clip.module.util.GsonUtil
import app.editor2.OnSizeChangeListener
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.SrtConfig
import app.clip.glue.SrtConfigKeys
import app.clip.glue.SrtConfigStore
import app.clip.glue.SrtConfigStore2
import app.clip.glue.StringUtils

class CaptionStyleListener(
    private val resolutionHeight: Float,
    private val editor: CaptionEditor
) : OnSizeChangeListener {
    /**
     * The progress value is stored unchanged as the font size.
     */
    override fun onSizeSelected(progress: Int) {
        val config = MmkvStore.readMmkvString(
            SrtConfig::class.java,
            "clazz",
            StringUtils.concat("cartoonSrtConfig_", editor.viewModel.localId ?: 0L, "key")
        )?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig.srtDefaultByHeight(resolutionHeight)
        config.fontSize = progress
        // The key is built from the already edited config, using the "config" tag and the subtitle
        // prefix.
        val configKey = SrtConfigKeys.buildConfigKey(config, "config", "cartoonSrtConfig_", editor.viewModel.localId ?: 0L)
        SrtConfigStore2.saveSrtConfig(
            config,
            SrtConfigStore.openDefaultStore(configKey, "key", config, "any"),
            configKey
        )
        // The full config goes to the caption, not just the changed field.
        editor.nvsSteamViewModel.updateCaption(config = config)
    }

    override fun onAlphaChanged(alpha: Int) {
        val config = MmkvStore.readMmkvString(
            SrtConfig::class.java,
            "clazz",
            StringUtils.concat("cartoonSrtConfig_", editor.viewModel.localId ?: 0L, "key")
        )?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig.srtDefaultByHeight(resolutionHeight)
        // The slider value is a percentage: 75 becomes 0.75 alpha.
        config.alpha = alpha / 100f
        val configKey = SrtConfigKeys.buildConfigKey(config, "config", "cartoonSrtConfig_", editor.viewModel.localId ?: 0L)
        SrtConfigStore2.saveSrtConfig(
            config,
            SrtConfigStore.openDefaultStore(configKey, "key", config, "any"),
            configKey
        )
        editor.nvsSteamViewModel.updateCaption(config = config)
    }

    /**
     * Follows the same read, modify, save and apply sequence as onSizeSelected.
     */
    override fun onSizeChanged(borderWidth: Int) {
        val config = MmkvStore.readMmkvString(
            SrtConfig::class.java,
            "clazz",
            StringUtils.concat("cartoonSrtConfig_", editor.viewModel.localId ?: 0L, "key")
        )?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig.srtDefaultByHeight(resolutionHeight)
        config.fontSize = borderWidth
        val configKey = SrtConfigKeys.buildConfigKey(config, "config", "cartoonSrtConfig_", editor.viewModel.localId ?: 0L)
        SrtConfigStore2.saveSrtConfig(
            config,
            SrtConfigStore.openDefaultStore(configKey, "key", config, "any"),
            configKey
        )
        editor.nvsSteamViewModel.updateCaption(config = config)
    }
}
