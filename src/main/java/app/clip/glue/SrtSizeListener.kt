/*
 * Handles the subtitle size controls. Each size callback loads the draft's saved SrtConfig or a
 * canvas-height default, sets fontSize, saves the config under the draft key and then applies it.
 * Both paths store the same data; they differ only in the flag passed to applySrtConfig. Alpha
 * changes are ignored.
 */
package app.clip.glue

import com.syvavan.clip.module.util.GsonUtil
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.ui.act.VideoEditingAct
import app.editor2.OnSizeChangeListener

class SrtSizeListener(
    private val activity: VideoEditingAct,
) : OnSizeChangeListener {

    /**
     * A size picked from a fixed choice is applied with true, matching the font and style
     * listeners.
     */
    override fun onSizeSelected(value: Int) {
        val canvasHeight = activity.canvasHeight
        val json = MmkvStore.readMmkvString(
            SrtConfig::class.java, "clazz",
            StringUtils.concat("cartoonSrtConfig_", activity.mViewModel.draftId ?: 0L, "key")
        )
        val config =
            (if (json == null) null else GsonUtil.fromJson(json, SrtConfig::class.java) as SrtConfig?)
                ?: SrtConfig.srtDefaultByHeight(canvasHeight.toFloat())
        // The value is stored as given; this code sets no range.
        config.fontSize = value
        val key = SrtConfigKeys.buildConfigKey(config, "config", "cartoonSrtConfig_", activity.mViewModel.draftId ?: 0L)
        SrtConfigStore2.saveSrtConfig(config, SrtConfigStore.openDefaultStore(key, "key", config, "any"), key)
        activity.applySrtConfig(config, true)
    }

    override fun onAlphaChanged(value: Int) {
    }

    /**
     * Runs for each progress change, so every step re-reads, saves and re-applies the full config.
     */
    override fun onSizeChanged(progress: Int) {
        val canvasHeight = activity.canvasHeight
        val json = MmkvStore.readMmkvString(
            SrtConfig::class.java, "clazz",
            StringUtils.concat("cartoonSrtConfig_", activity.mViewModel.draftId ?: 0L, "key")
        )
        val config =
            (if (json == null) null else GsonUtil.fromJson(json, SrtConfig::class.java) as SrtConfig?)
                ?: SrtConfig.srtDefaultByHeight(canvasHeight.toFloat())
        config.fontSize = progress
        val key = SrtConfigKeys.buildConfigKey(config, "config", "cartoonSrtConfig_", activity.mViewModel.draftId ?: 0L)
        SrtConfigStore2.saveSrtConfig(config, SrtConfigStore.openDefaultStore(key, "key", config, "any"), key)
        // Applied with false, unlike onSizeSelected, while the value still changes; the saved
        // value has already been updated.
        activity.applySrtConfig(config, false)
    }
}
