/*
 * Keeps the blur dialog's strength in step with its seek bar: each move stores the value on the
 * dialog, shows it in the strength label and reports it with the dialog's blur type.
 */
package app.clip.ui

import android.widget.SeekBar
import com.syvavan.clip.module.databinding.DialogBlurSettingBinding
import com.syvavan.clip.module.ui.dialog.BlurSettingDialog

class BlurStrengthSeekListener(private val blurSettingDialog: BlurSettingDialog): SeekBar.OnSeekBarChangeListener {
    /**
     * This also runs for programmatic changes, because fromUser is not checked. The dialog's
     * viewBinding must be non-null and a DialogBlurSettingBinding, or this throws.
     */
    override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
        val dialog = blurSettingDialog

        // 更新本地数值
        dialog.strength = value

        (dialog.viewBinding!! as DialogBlurSettingBinding).tvStrengthValue.text = dialog.strength.toString()

        // 实时通知外部
        dialog.onBlurSeekChangeListener?.invoke(dialog.blurType, dialog.strength)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }
}
