/*
 * Reads the string stored under key in the default MMKV instance.
 */
package app.subtitle

import com.tencent.mmkv.MMKV

object MmkvStore {
    fun readMmkvString(
        clazz: Class<*>, paramName: String, key: String
    ): String? {
        val mmkv = MMKV.defaultMMKV()
        return mmkv.decodeString(key)
    }
}
