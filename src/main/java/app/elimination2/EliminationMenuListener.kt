package app.elimination2

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.dialog.VideoVolumeAdjustmentDialog
import com.syvavan.clip.module.ui.secondreation.dialog.DeduplicationBottomDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import app.editing.callback.BottomMenuListener
import app.editing.callback.EditMenuListener
import app.editing.callback.VolumeController

/**
 * 菜单监听
 */
class EliminationMenuListener(val fragment: EliminationFragment) : EditMenuListener() {
    /**
     * Every handler pauses playback before acting, so no edit or dialog starts while the timeline
     * is still playing.
     */
    override fun onCutClicked() {
        NvsSteamManager.getInstance().pause()
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // VideoEditingActivityV2.
        val videoEditingActivity = fragment.mActivity as VideoEditingActivityV2
        videoEditingActivity
            .bottomMenuHolder.activity.blurController.showBlur()
    }

    override fun onDeduplicateClicked() {
        NvsSteamManager.getInstance().pause()
        val videoEditingActivity = fragment.mActivity as VideoEditingActivityV2
        val bottomMenuHolder = videoEditingActivity.bottomMenuHolder
        NvsSteamManager.getInstance().pause()
        val dialog = DeduplicationBottomDialog(bottomMenuHolder.activity)
        dialog.setOnMenuItemClickListener(BottomMenuListener(dialog, bottomMenuHolder, fragment))
        dialog.show()
    }

    override fun onSplitClicked() {
        NvsSteamManager.getInstance().pause()
        val videoEditingActivity = fragment.mActivity as VideoEditingActivityV2
        videoEditingActivity.bottomMenuHolder.split()
    }

    /**
     * Returns to the cut-out view rather than closing the screen.
     */
    override fun onBackClicked() {
        NvsSteamManager.getInstance().pause()
        fragment.openCutOut()
    }

    override fun onReverseClicked() {
        NvsSteamManager.getInstance().pause()
        val videoEditingActivity = fragment.mActivity as VideoEditingActivityV2
        videoEditingActivity.bottomMenuHolder.activity.captionEditor.editTitle()
    }

    override fun onSpeedClicked() {
        NvsSteamManager.getInstance().pause()
        val videoEditingActivity = fragment.mActivity as VideoEditingActivityV2
        videoEditingActivity.bottomMenuHolder.activity.captionEditor.showTitleDialog()
    }

    override fun onVolumeClicked() {
        NvsSteamManager.getInstance().pause()
        val videoEditingActivity = fragment.mActivity as VideoEditingActivityV2
        val bottomMenuHolder = videoEditingActivity.bottomMenuHolder
        // The dialog opens at the holder's current volume. Changes go to a fresh VolumeController,
        // not back to the holder.
        val dialog = VideoVolumeAdjustmentDialog(bottomMenuHolder.volume, bottomMenuHolder.activity)
        dialog.setOnVolumeChangeListener(VolumeController())
        dialog.show()
    }

    override fun onPauseClicked() {
        NvsSteamManager.getInstance().pause()
    }
}
