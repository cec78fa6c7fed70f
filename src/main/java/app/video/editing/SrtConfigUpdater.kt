/*
 * Reads the draft's saved subtitle config from MmkvStore, falling back to a default sized by
 * height. When a font size is given, it applies it and writes the config back through the key and
 * store helpers.
 */
package app.video.editing

import com.syvavan.clip.module.util.GsonUtil
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.SrtConfig
import app.clip.glue.SrtConfigKeys
import app.clip.glue.SrtConfigStore
import app.clip.glue.SrtConfigStore2
import app.clip.glue.StringUtils

class SrtConfigUpdater(
    private val height: Float,
    private val draftId: Long,
    private val fontSize: Int?
) {

    fun update() {
        val string =
            MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", StringUtils.concat("cartoonSrtConfig_", draftId, "key"))
        // The default also covers a null parse result.
        val srtConfig = string?.let { GsonUtil.fromJson(it, SrtConfig::class.java) }
            ?: SrtConfig.Companion.srtDefaultByHeight(height)
        // With a null fontSize nothing is written back, so the loaded config is discarded.
        if (fontSize != null) {
            srtConfig.fontSize = fontSize
            val capacity = SrtConfigKeys.buildConfigKey(srtConfig, "config", "cartoonSrtConfig_", draftId)
            val destination = SrtConfigStore.openDefaultStore(
                capacity,
                "key",
                srtConfig,
                "any",
            )
            SrtConfigStore2.saveSrtConfig(srtConfig, destination, capacity)
        }
    }
}
