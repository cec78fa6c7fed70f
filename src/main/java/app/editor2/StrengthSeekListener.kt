/*
 * Tracks the filter strength slider. Each change shows the raw progress number, saves the popup's
 * filter config and applies it immediately through FilterConfigApplier.
 */
package app.editor2

import android.widget.SeekBar
import com.syvavan.clip.module.widget.FilterPopup

class StrengthSeekListener(private val popup: FilterPopup) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        popup.textStrengthValue.text = progress.toString()
        popup.saveCurFilterConfig()
        // The !! requires saveCurFilterConfig to leave curFilterConfig set.
        FilterConfigApplier.apply(popup.listener, popup.curFilterConfig!!)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
