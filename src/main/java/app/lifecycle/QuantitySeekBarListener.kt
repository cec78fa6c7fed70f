/*
 * Updates the controller's quantity as its seek bar moves, shows it in the value label and reports
 * all three settings together.
 */
package app.lifecycle

import android.widget.SeekBar

/**
 * 数量拖动监听
 */
class QuantitySeekBarListener(val controller: BlurSettingController) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        controller.quantity = progress
        // binding!! throws if the progress changes after the controller has dropped its binding on
        // destroy.
        controller.binding!!.tvQuantityValue.setText("${controller.quantity}")
        controller.onValueChanged?.invoke(controller.mode, controller.strength, controller.quantity)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
