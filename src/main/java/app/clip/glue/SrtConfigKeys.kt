/*
 * Builds a subtitle config key by requiring a non-null config, then returning prefix followed by
 * id, for example "cartoonSrtConfig_" and 7 give "cartoonSrtConfig_7".
 */
package app.clip.glue

import com.syvavan.clip.module.bean.SrtConfig
import kotlin.jvm.internal.Intrinsics

object SrtConfigKeys {
    fun buildConfigKey(config: SrtConfig?, configName: String, prefix: String, id: Long): String {
        Intrinsics.checkNotNullParameter(config, configName)
        return "$prefix$id"
    }
}
