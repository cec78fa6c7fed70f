/*
 * Applies the offset seek bar to every blur. It shows the value as a percent, stores it in
 * BlurOverlayUI.offset so effects created later start with it, updates each config's existing
 * effect and blurConfig2's effect, and then previews once.
 */
package app.blur

import android.widget.SeekBar
import android.widget.TextView
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.subtitleremoval.SubtitleRemovalActivity

class OffsetSeekListener(
    private val label: TextView,
    private val activity: SubtitleRemovalActivity
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        label.text = "$progress%"
        // wipeOffCaptionUI must be a BlurOverlayUI, or the cast throws.
        val controller = activity.wipeOffCaptionUI as BlurOverlayUI
        controller.offset = progress
        for (i in controller.blurConfigs) {
            // Configs not yet shown have no effect and are skipped; they pick up the stored offset
            // when showBlur creates their effect.
            if (i.nvsTimelineVideoFx != null) {
                NvsSteamManager.getInstance()
                    .updateWipeOffCaption(offset = progress, nvsTimelineVideoFx = i.nvsTimelineVideoFx!!)
            }
        }
        controller.blurConfig2?.nvsTimelineVideoFx?.let {
            NvsSteamManager.getInstance().updateWipeOffCaption(offset = progress, nvsTimelineVideoFx = it)
        }
        // A single preview after all updates, rather than one per effect.
        NvsSteamManager.getInstance().preview()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
