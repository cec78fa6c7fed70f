/*
 * Mirrors the seek bar's value into the dialog's tvInterval label as seconds; touch start and stop
 * do nothing.
 */
package framedraw

import android.widget.SeekBar
import com.syvavan.clip.module.ui.videoeditingv2.dialog.FrameDrawDialog

/**
 * 进度监听
 */
class IntervalProgressListener constructor(private val dialog: FrameDrawDialog) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Runs for user and programmatic changes alike; throws if viewBinding is null.
        dialog.viewBinding!!.tvInterval.text = "${progress}s"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
