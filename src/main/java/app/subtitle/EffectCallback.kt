/*
 * Receives scene assignments one clip at a time, as key and value.
 */
package app.subtitle

/** Told by [CartoonEffectHelper] which track clip (key) got which scene (value). */
interface EffectCallback {
    fun setEntry(key: Int, value: Int)
}
