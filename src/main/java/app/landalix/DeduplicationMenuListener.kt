package app.landalix

import app.editing.callback.EditFeature
import app.editing.callback.EditMenuListener
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.deduplicationedit.SubtitleAdjustmentDialog

class DeduplicationMenuListener(private val fragment: DeduplicationEditFragment) : EditMenuListener() {

    /**
     * Every entry except cut pauses playback before opening its feature.
     */
    override fun onBlurSelected() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.openFeature(EditFeature.BLUR, null)
    }

    override fun onBorderSelected() {
        NvsSteamManager.getInstance().pause()
        // Only border, filter and sticker receive the image adapter; the others pass null.
        fragment.editingActivity?.openFeature(EditFeature.Border, fragment.imgAdapter)
    }

    /**
     * Cut leaves playback running.
     */
    override fun onCutSelected() {
        fragment.editingActivity?.openFeature(EditFeature.CUT, null)
    }

    override fun onFilterSelected() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.openFeature(EditFeature.FILTER, fragment.imgAdapter)
    }

    override fun onFrameExtractionSelected() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.openFeature(EditFeature.FRAME_EXTRACTION, null)
    }

    override fun onMusicSelected() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.openFeature(EditFeature.MUSIC, null)
    }

    override fun onStickerSelected() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.openFeature(EditFeature.STICKER, fragment.imgAdapter)
    }

    override fun onSubtitleSelected() {
        NvsSteamManager.getInstance().pause()
        // Throws if the fragment has no activity, where the other entries quietly do nothing.
        val dialog = SubtitleAdjustmentDialog(fragment.editingActivity!!)
        dialog.setOnSubtitleListener(ModelHolder(fragment))
        dialog.show()
    }

    override fun onTitleSelected() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.openFeature(EditFeature.TITLE, null)
    }

    override fun onSpeedSelected() {
        NvsSteamManager.getInstance().pause()
        fragment.editingActivity?.openFeature(EditFeature.SPEED, null)
    }
}
