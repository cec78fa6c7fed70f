/*
 * Reads stored JSON values through KeyValueReader and parses them with GsonUtil into the requested
 * class. When nothing is stored, each getter falls back to a fixed default. Subtitle and title
 * styles are keyed by an id, while volume keys carry EditorUtils.md5Hex of a path or a fixed
 * label.
 */
package R

import com.syvavan.clip.module.util.GsonUtil
import app.core.KeyValueReader
import com.syvavan.clip.module.bean.SrtConfig

object CacheConfig {
    fun getCachedValue(key: String, clazz: Class<*>): Any? {
        // A null read returns null at once, so callers take their default and no parse is
        // attempted.
        val json = KeyValueReader.readString(key, "key", clazz, "clazz", key) ?: return null
        return GsonUtil.fromJson(json, clazz)
    }

    fun getSrtConfig(id: Long, subtitleDefaultHeight: Float): SrtConfig {
        val cached = getCachedValue("cartoonSrtConfig_$id", SrtConfig::class.java) as SrtConfig?
        return cached ?: SrtConfig.srtDefaultByHeight(subtitleDefaultHeight)
    }

    fun getTitleConfig(id: Long): SrtConfig {
        val cached = getCachedValue("cartoonTitleConfig_$id", SrtConfig::class.java) as SrtConfig?
        return cached ?: SrtConfig.titleDefault()
    }

    fun getBgmVolume(urlOrPath: String): Float {
        // For example, an unset entry for any path yields 0.5f, while the sound volume below
        // defaults to 1f.
        val cached = getCachedValue("bgmVolume_${EditorUtils.md5Hex(urlOrPath)}", Float::class.java) as Float?
        return cached ?: 0.5f
    }

    fun getSoundVolume(): Float {
        val cached = getCachedValue("customVolumeType_${EditorUtils.md5Hex("sound_volume")}", Float::class.java) as Float?
        return cached ?: 1f
    }
}
