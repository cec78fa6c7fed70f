/*
 * concat returns the prefix followed by the decimal value, so ("id_", 42, s) gives "id_42".
 */
package app.clip.glue

object StringUtils {
    fun concat(prefix: String, value: Long, string: String): String {
        return StringBuilder(prefix).append(value).toString()
    }
}
