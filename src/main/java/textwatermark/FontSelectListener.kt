/*
 * Receives events from one colour row: a colour arrives as a string, and the leading item has a
 * call of its own.
 */
package textwatermark

/** A colour list of the text dialog's style panel: a colour picked, or the leading item tapped. */
interface FontSelectListener {
    fun onColorSelected(color: String)

    /** The leading item: the colour panel of the font colours, "none" of the border colours. */
    fun openColorDialog()
}
