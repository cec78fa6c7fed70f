/*
 * Links the effect popup's duration slider to playback. While dragging, it only updates the speed
 * label. On release, it sets the activity's playbackSpeed, rebuilds the timeline and pushes a
 * history entry.
 */
package app.editor2

import android.widget.SeekBar
import R.Logger
import com.syvavan.clip.module.widget.EffectPopupNew

class DurationSeekListener(private val popup: EffectPopupNew) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        Logger.debug("onProgressChanged progress : $progress")
        popup.tvDurationDes.text = when (progress) {
            0 -> "慢  "
            1 -> "较慢"
            2 -> "适中"
            3 -> "较快"
            4 -> "快  "
            else -> "适中"
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val max = popup.maxProgress
        val p = seekBar?.progress!!
        // The value grows as the slider moves left: at p equal to max it is durationStep alone,
        // and each step lower adds one durationUnit.
        val percent = popup.durationStep + (max - p).toDouble() * popup.durationUnit
        Logger.debug("duration percent : $percent")
        popup.listener.activity.playbackSpeed = percent
        popup.listener.activity.buildTimeline()
        popup.listener.activity.pushHistory(true)
    }
}
