/*
 * Turns seek-bar progress into a background-music volume, saves it under a key tied to the
 * dialog's current music URL, and passes it to the dialog's volume listener.
 */
package app.clip.ui

import R.EditorUtils
import android.widget.SeekBar
import com.syvavan.clip.module.ui.dialog.VideoVolumeAdjustmentDialog
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

class BgmVolumeSeekListener(val dialog: VideoVolumeAdjustmentDialog): SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress is scaled by 0.4, so 5 gives 2.0 and 10 gives 4.0; a null bgmInfo or playUrl
        // makes every such case share one key.
        val volume = progress/10f*4
        //存储MMKV
        MMKV.defaultMMKV().encode("bgmVolume_"+EditorUtils.md5Hex(dialog.bgmInfo?.playUrl ?: ""),Gson().toJson(volume))
        //回调处理
        dialog.onVolumeChangeListener?.setVideoBgmVolume2(volume)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
