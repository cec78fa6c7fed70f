/*
 * Shows stroke seek bar progress plus one as the border width, stores it in the shared fontStyle
 * and reapplies the style.
 */
package textwatermark

import android.widget.SeekBar

class StrokeWidthListener(private val fragment: TextWaterMarkColorFragment) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // With the fragment's max of 9, progress 0..9 gives widths 1..10.
        val pxWidth = progress + 1
        fragment.binding!!.textStrokeWidth.text = pxWidth.toString()
        fragment.fontStyle?.borderWidth = pxWidth
        fragment.colorApplier?.applyStyle(fragment.fontStyle!!)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
