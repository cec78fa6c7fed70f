/*
 * Writes border color picks into the fragment's shared fontStyle, null for the clearing entry,
 * then reapplies the whole style through colorApplier.
 */
package textwatermark

class BorderColorListener(private val fragment: TextWaterMarkColorFragment) : FontSelectListener {

    override fun onColorSelected(color: String) {
        fragment.fontStyle?.borderColor = color
        fragment.colorApplier?.applyStyle(fragment.fontStyle!!)
    }

    // 描边颜色列表中此项用于清除描边颜色
    override fun openColorDialog() {
        fragment.fontStyle?.borderColor = null
        fragment.colorApplier?.applyStyle(fragment.fontStyle!!)
    }

}
