/*
 * Keeps the dialog's volume label and the shared media player's volume in step with the seek bar
 * as it moves.
 */
package app.clip.ui2

import android.widget.SeekBar
import com.syvavan.clip.module.ui.secondreation.dialog.CharacterVoiceSettingDialog
import com.cynevel.lib.module.media.MediaPlayManger

class VolumeSeekBarListener(val dialog: CharacterVoiceSettingDialog) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Throws if the dialog's view binding is null, so the bar must only move while the
        // dialog's views exist.
        val binding = dialog.viewBinding!!
        binding.tvVolume.text = "音量：$progress"
        if (seekBar != null) {
            // Progress is scaled by 100, so progress 50 gives volume 0.5; it is read from seekBar
            // rather than the progress argument.
            val volume: Float = seekBar.progress / 100F
            MediaPlayManger.getInstance().setVolume(volume)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
