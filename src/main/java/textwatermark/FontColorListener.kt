/*
 * Stores font color picks in the fragment's shared fontStyle and reapplies it, or opens a
 * ColorAllDialog whose fontEditor is built from the same fragment.
 */
package textwatermark

class FontColorListener(private val fragment: TextWaterMarkColorFragment) : FontSelectListener {

    override fun onColorSelected(color: String) {
        fragment.fontStyle?.fontColor = color
        fragment.colorApplier?.applyStyle(fragment.fontStyle!!)
    }

    override fun openColorDialog() {
        val transaction = fragment.childFragmentManager.beginTransaction()
        // Any dialog still registered under this tag is removed in the same transaction, so only
        // one copy is shown.
        val fragmentOld  = fragment.childFragmentManager.findFragmentByTag("ColorAllDialog")
        if (null != fragmentOld) {
            transaction.remove(fragmentOld)
        }
        transaction.addToBackStack(null)
        val dialog = ColorAllDialog()
        dialog.show(transaction,"ColorAllDialog")
        dialog.fontEditor = FontEditor(fragment)
    }

}
