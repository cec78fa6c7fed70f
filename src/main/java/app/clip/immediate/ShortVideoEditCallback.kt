/*
 * Handles the bottom edit-menu actions of the short video elimination screen. Every handler first
 * pauses the shared NvsSteamManager playback. It then either opens a dialog or panel through the
 * host activity's bottomMenuHolder or calls back into the fragment. Each `as` cast of
 * fragment.mActivity throws ClassCastException if the host is not the expected activity type.
 * onDubbingClick casts to ShortVideoActivity rather than VideoEditingActivityV2.
 */
package app.clip.immediate

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.shortvideo.ShortVideoActivity
import com.syvavan.clip.module.ui.dialog.VideoVolumeAdjustmentDialog
import com.syvavan.clip.module.ui.secondreation.dialog.DeduplicationBottomDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import app.editing.callback.BottomMenuListener
import app.editing.callback.EditMenuListener
import app.editing.callback.VolumeController
import R.ToastUtil

class ShortVideoEditCallback(val fragment: ShortVideoEliminationFragment) :
    EditMenuListener() {

    /**
     * Reaches the activity's wipeOffCaptionUI through bottomMenuHolder and shows its blur view.
     */
    override fun onRemoveCaptionClick() {
        NvsSteamManager.getInstance().pause()
        (fragment.mActivity as VideoEditingActivityV2).let {
            val controller = it.bottomMenuHolder
            val bottomMenuController =
                controller.activity.wipeOffCaptionUI
            bottomMenuController.showBlur()
        }

    }

    override fun onDeduplicateClick() {
        NvsSteamManager.getInstance().pause()
        (fragment.mActivity as VideoEditingActivityV2).let {
            val activity: VideoEditingActivityV2 = it
            val controller = activity.bottomMenuHolder
            NvsSteamManager.getInstance().pause()
            // BottomMenuListener is given the dialog, the menu holder and the fragment, so item
            // clicks in the dialog can reach each of them.
            val dialog = DeduplicationBottomDialog(controller.activity)
            dialog.onMenuItemClickListener = (
                BottomMenuListener(dialog, controller, fragment)
            )
            dialog.show()
        }
    }

    /**
     * The music popup is owned by bottomMenuHolder, so no dialog is built here.
     */
    override fun onMusicClick() {
        NvsSteamManager.getInstance().pause()
        (fragment.mActivity as VideoEditingActivityV2).let {
            it.bottomMenuHolder.showMusicPopup()
        }
    }

    override fun onReplaceClick() {
        NvsSteamManager.getInstance().pause()
        // Replacement does not go through the activity; the fragment's openCutOut handles it.
        fragment.openCutOut()
    }

    /**
     * Subtitle and title edits share the activity's captionUI and differ only in which dialog is
     * shown.
     */
    override fun onSubtitleClick() {
        NvsSteamManager.getInstance().pause()
        (fragment.mActivity as VideoEditingActivityV2).let {
            val controller = it.bottomMenuHolder
            val bottomMenuController =
                controller.activity.captionUI
            bottomMenuController.showSubtitleDialog()
        }
    }

    override fun onTitleClick() {
        NvsSteamManager.getInstance().pause()
        (fragment.mActivity as VideoEditingActivityV2).let {
            val controller = it.bottomMenuHolder
            val bottomMenuController =
                controller.activity.captionUI
            bottomMenuController.showTitleDialog()
        }
    }

    override fun onAdjustClick() {
        NvsSteamManager.getInstance().pause()
        (fragment.mActivity as VideoEditingActivityV2).let {
            val activity: VideoEditingActivityV2 = it
            val controller = activity.bottomMenuHolder
            // The volume dialog starts from the holder's bgmInfo and reports changes to a new
            // VolumeController.
            VideoVolumeAdjustmentDialog(
                controller.bgmInfo,
                controller.activity
            )
                .also { dialog ->
                    dialog.onVolumeChangeListener = VolumeController()
                }.show()
        }
    }

    override fun onDubbingClick() {
        // This relies on the fragment's taskId set in loadArguments; without it, only a toast
        // appears and nothing is reloaded.
        NvsSteamManager.getInstance().pause()
        val workId = fragment.taskId
        if (workId != null) {
            val activity = fragment.mActivity as ShortVideoActivity
            // pendingSave is set even when step is not 3 and no reload follows.
            activity.pendingSave = true
            // Only reload when the activity is at step 3
            if (activity.step == 3) {
                // Moving to step 2 before selectInitialFragment means a repeated call will not reload again
                // until step is set back to 3.
                activity.step = 2
                activity.selectInitialFragment(workId, true)
            }
        } else {
            ToastUtil.showToast("作品异常")
        }
    }
}
