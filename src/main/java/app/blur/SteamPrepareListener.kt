/*
 * Runs when the player reports it is prepared: writes the duration as minutes and seconds into
 * tvDuration, then posts BlurOverlayUI's showBlur() to show the base blur region.
 */
package app.blur

import app.editor2.TimeFormatUtil
import com.syvavan.clip.module.databinding.FragmentSubtitleRemoveBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.subtitleremoval.SubtitleRemovalActivity
import com.cynevel.lib.Global

class SteamPrepareListener(
    private val binding: SubtitleRemoveFragment,
    private val activity: SubtitleRemovalActivity
) :
    NvsSteamManager.OnNvsSteamStateListener {

    override fun onPrepare() {
        val duration = NvsSteamManager.getInstance().duration
        // A non-positive duration leaves the label unchanged.
        if (duration > 0) {
            (binding.binding as FragmentSubtitleRemoveBinding?)?.tvDuration?.run {
                text = TimeFormatUtil.formatMinSec(duration / 1000)
            }
        }
        // Posted through postTaskSafely rather than called inline.
        Global.postTaskSafely {
            activity.wipeOffCaptionUI.showBlur()
        }
    }
}
