/*
 * Drives the second adjustment slider of the filter popup. Each progress change shows the
 * converted value in textConfig2Value, saves the popup's current filter config and applies it at
 * once through FilterConfigApplier.
 */
package app.editor2

import android.widget.SeekBar
import com.syvavan.clip.module.bean.FilterAdjustConfig
import com.syvavan.clip.module.widget.FilterPopup

class Adjust2SeekListener(
    private val popup: FilterPopup,
    private val config: FilterAdjustConfig
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        popup.textConfig2Value.text = FilterPopup.progressToValue(progress, config).toString()
        FilterPopup.progressToValue(progress, config)
        popup.saveCurFilterConfig()
        // The !! requires saveCurFilterConfig to leave curFilterConfig set.
        FilterConfigApplier.apply(popup.listener, popup.curFilterConfig!!)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
