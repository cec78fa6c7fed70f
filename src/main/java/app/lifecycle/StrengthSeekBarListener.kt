/*
 * Works like the quantity listener, but for strength: it stores the progress, shows it in the
 * strength label and reports all three settings.
 */
package app.lifecycle

import android.widget.SeekBar

/**
 * 强度拖动监听器
 */
class StrengthSeekBarListener(val controller: BlurSettingController) :
    SeekBar.OnSeekBarChangeListener {

    /**
     * Progress is taken whether or not the user moved the bar.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        controller.strength = progress
        controller.binding!!.tvStrengthValue.setText("${controller.strength}")
        controller.onValueChanged?.invoke(controller.mode, controller.strength, controller.quantity)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

}
