/*
 * Turns seek bar progress into a size label by adding minSize.
 */
package textwatermark

import android.widget.SeekBar

internal class FontSizeSeekListener(private val fragment: FontSizeFragment) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(
        seekBar: SeekBar,
        i: Int,
        b: Boolean
    ) {
        // Progress 22 shows 32; only the label changes here.
        fragment.binding!!.textFontSize.text = (i + fragment.minSize).toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
