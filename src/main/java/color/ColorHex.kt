/*
 * Index it by a value from 0 to 15 to get the uppercase digit: 10 gives 'A' and 15 gives 'F'.
 */
package color

/** The digits of a colour's hex form, by value 0 to 15. */
object ColorHex {
    @JvmField
    val HEX_DIGITS = "0123456789ABCDEF".toCharArray()
}
