/*
 * Turns bottom-menu taps into actions on the video editing host. Each handler first pauses
 * playback through the NvsSteamManager singleton. It then opens a dialog or popup on the host's
 * bottomMenuHolder, calls into the host's caption or blur controllers, or delegates to the
 * fragment. Handlers reach the host by casting the fragment's mActivity to VideoEditingActivityV2.
 */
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
     * Opens the blur tool for covering captions through the host's wipeOffCaptionUI.
     */
    override fun onRemoveCaptionClick() {
        NvsSteamManager.getInstance().pause()
        val videoEditingActivity = fragment.mActivity as VideoEditingActivityV2
        videoEditingActivity
            .bottomMenuHolder.activity.wipeOffCaptionUI.showBlur()
    }

    override fun onDeduplicateClick() {
        NvsSteamManager.getInstance().pause()
        val videoEditingActivity = fragment.mActivity as VideoEditingActivityV2
        val bottomMenuHolder = videoEditingActivity.bottomMenuHolder
        NvsSteamManager.getInstance().pause()
        val dialog = DeduplicationBottomDialog(bottomMenuHolder.activity)
        // The dialog's item clicks are handled by a BottomMenuListener built from the dialog, the
        // menu holder and the fragment.
        dialog.onMenuItemClickListener = BottomMenuListener(dialog, bottomMenuHolder, fragment)
        dialog.show()
    }

    override fun onMusicClick() {
        NvsSteamManager.getInstance().pause()
        val videoEditingActivity = fragment.mActivity as VideoEditingActivityV2
        videoEditingActivity.bottomMenuHolder.showMusicPopup()
    }

    override fun onReplaceClick() {
        NvsSteamManager.getInstance().pause()
        // Delegates to the fragment's openCutOut instead of opening a host dialog.
        fragment.openCutOut()
    }

    override fun onSubtitleClick() {
        NvsSteamManager.getInstance().pause()
        val videoEditingActivity = fragment.mActivity as VideoEditingActivityV2
        videoEditingActivity.bottomMenuHolder.activity.captionUI.editTitle()
    }

    override fun onTitleClick() {
        NvsSteamManager.getInstance().pause()
        val videoEditingActivity = fragment.mActivity as VideoEditingActivityV2
        videoEditingActivity.bottomMenuHolder.activity.captionUI.showTitleDialog()
    }

    override fun onAdjustClick() {
        NvsSteamManager.getInstance().pause()
        val videoEditingActivity = fragment.mActivity as VideoEditingActivityV2
        val bottomMenuHolder = videoEditingActivity.bottomMenuHolder
        // The dialog starts from the holder's bgmInfo, and each time it opens a new
        // VolumeController receives its changes.
        val dialog = VideoVolumeAdjustmentDialog(bottomMenuHolder.bgmInfo, bottomMenuHolder.activity)
        dialog.onVolumeChangeListener = VolumeController()
        dialog.show()
    }

    /**
     * Not an override of EditMenuListener; it only pauses playback.
     */
    fun onPauseClicked() {
        NvsSteamManager.getInstance().pause()
    }
}
