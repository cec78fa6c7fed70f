/*
 * Turns seek-bar progress into a sound volume, saves it under one fixed key and passes it to the
 * dialog's audio-volume listener.
 */
package app.clip.ui

import R.EditorUtils
import android.widget.SeekBar
import com.syvavan.clip.module.ui.dialog.VideoVolumeAdjustmentDialog
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

class SoundVolumeSeekListener(val dialog: VideoVolumeAdjustmentDialog): SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress is scaled by 0.4, so 5 gives 2.0. The key never changes, so each move
        // overwrites the last saved value.
        val volume = progress/10f*4
        //存储MMKV
        MMKV.defaultMMKV().encode("customVolumeType_"+ EditorUtils.md5Hex("sound_volume"),Gson().toJson(volume))
        //回调处理
        dialog.onVolumeChangeListener?.setAudioVolume2(volume)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

}
