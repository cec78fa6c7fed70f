/*
 * Returns the default MMKV instance after requiring key and config to be non-null; the name
 * arguments only label the NullPointerException thrown for a null value.
 */
package app.clip.glue

import com.syvavan.clip.module.bean.SrtConfig
import com.tencent.mmkv.MMKV
import kotlin.jvm.internal.Intrinsics

object SrtConfigStore {
    fun openDefaultStore(key: String?, keyName: String, config: SrtConfig?, configName: String): MMKV {
        Intrinsics.checkNotNullParameter(key, keyName)
        Intrinsics.checkNotNullParameter(config, configName)
        return  MMKV.defaultMMKV()
    }
}
