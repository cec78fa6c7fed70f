/*
 * Looks up a string under the given key in the default MMKV store, or null if absent.
 */
package app.core

import com.tencent.mmkv.MMKV

object KeyValueReader {
    @JvmStatic
    fun readString(
        tag: String,
        tagLabel: String,
        clazz: Class<*>,
        classLabel: String,
        key: String,
    ): String? {
        return MMKV.defaultMMKV().decodeString(key)
    }
}
