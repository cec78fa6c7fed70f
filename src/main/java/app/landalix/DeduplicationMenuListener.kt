/*
 * Turns each bottom-menu tap on the subtitle edit screen into a call to the host activity's
 * onBottomMenuSelected with an EditFeature. Most handlers first pause NvsSteamManager playback.
 * The border, filter and effect handlers also pass the fragment's imgAdapter. When editingActivity
 * is null, the safe calls do nothing.
 */
package app.landalix

import app.editing.callback.EditFeature
import app.editing.callback.EditMenuListener
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.deduplicationedit.SubtitleAdjustmentDialog

class DeduplicationMenuListener(private val fragment: DeduplicationEditFragment) : EditMenuListener() {

    override fun onBlurClick() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.onBottomMenuSelected(EditFeature.BLUR, null)
    }

    override fun onBorderClick() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.onBottomMenuSelected(EditFeature.Border, fragment.imgAdapter)
    }

    /**
     * Unlike the overrides, this does not pause playback, and it is not part of EditMenuListener.
     */
    fun onCutSelected() {
        fragment.editingActivity?.onBottomMenuSelected(EditFeature.CUT, null)
    }

    override fun onFilterClick() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.onBottomMenuSelected(EditFeature.FILTER, fragment.imgAdapter)
    }

    override fun onFrameExtractionClick() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.onBottomMenuSelected(EditFeature.FRAME_EXTRACTION, null)
    }

    override fun onMusicClick() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.onBottomMenuSelected(EditFeature.MUSIC, null)
    }

    override fun onEffectClick() {
        NvsSteamManager.getInstance().pause()
        // The effect button opens the STICKER feature.
        fragment.editingActivity?.onBottomMenuSelected(EditFeature.STICKER, fragment.imgAdapter)
    }

    /**
     * Instead of routing through the activity, this opens a subtitle dialog. The !! throws if
     * editingActivity is null.
     */
    override fun onSubtitleClick() {
        NvsSteamManager.getInstance().pause()
        val dialog = SubtitleAdjustmentDialog(fragment.editingActivity!!)
        // The dialog's subtitle callbacks go to a ModelHolder that wraps the fragment.
        dialog.onSubtitleListener = ModelHolder(fragment)
        dialog.show()
    }

    override fun onTitleClick() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.onBottomMenuSelected(EditFeature.TITLE, null)
    }

    override fun onAdjustClick() {
        NvsSteamManager.getInstance().pause()
        // The adjust button opens the SPEED feature.
        fragment.editingActivity?.onBottomMenuSelected(EditFeature.SPEED, null)
    }
}
