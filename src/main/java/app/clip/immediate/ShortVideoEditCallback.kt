package app.clip.immediate

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.shortvideo.ShortVideoActivity
import com.syvavan.clip.module.ui.dialog.VideoVolumeAdjustmentDialog
import com.syvavan.clip.module.ui.secondreation.dialog.DeduplicationBottomDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import editing.DeduplicationMenuClickListener
import app.editing.callback.EditMenuListener
import app.editing.callback.VolumeController
import R.ToastUtil

/**
 * Bottom-menu listener for the short-video elimination screen. Each action pauses NvsSteamManager
 * playback before touching the editor. The host is cast to VideoEditingActivityV2, or to
 * ShortVideoActivity in onWorkOpened, so any other host throws ClassCastException.
 */
class ShortVideoEditCallback(val fragment: ShortVideoEliminationFragment) :
    EditMenuListener() {

    override fun onStartEditing() {
        NvsSteamManager.getInstance().pause()
        (fragment.hostActivity as VideoEditingActivityV2).let {
            val controller = it.getEditController()
            val bottomMenuController =
                controller.activity.getVideoEditing()
            bottomMenuController.startEditing()
        }

    }

    override fun onShowDeduplicationMenu() {
        NvsSteamManager.getInstance().pause()
        (fragment.hostActivity as VideoEditingActivityV2).let {
            val activity: VideoEditingActivityV2 = it
            val controller = activity.getEditController()
            NvsSteamManager.getInstance().pause()
            val dialog = DeduplicationBottomDialog(controller.activity)
            dialog.setOnMenuItemClickListener(
                DeduplicationMenuClickListener(dialog, controller, fragment)
            )
            dialog.show()
        }
    }

    override fun onRefresh() {
        NvsSteamManager.getInstance().pause()
        (fragment.hostActivity as VideoEditingActivityV2).let {
            it.getEditController().showMusicPopup()
        }
    }

    /**
     * Back does not leave the screen here; it returns to the cut-out view.
     */
    override fun onBackPressed() {
        NvsSteamManager.getInstance().pause()
        fragment.openCutOut()
    }

    override fun onTrimClick() {
        NvsSteamManager.getInstance().pause()
        (fragment.hostActivity as VideoEditingActivityV2).let {
            val controller = it.getEditController()
            val bottomMenuController =
                controller.activity.getVideoStartCaption()
            bottomMenuController.trim()
        }
    }

    override fun onSplitClick() {
        NvsSteamManager.getInstance().pause()
        (fragment.hostActivity as VideoEditingActivityV2).let {
            val controller = it.getEditController()
            val bottomMenuController =
                controller.activity.getVideoStartCaption()
            bottomMenuController.split()
        }
    }

    override fun onShowVolumeDialog() {
        NvsSteamManager.getInstance().pause()
        (fragment.hostActivity as VideoEditingActivityV2).let {
            val activity: VideoEditingActivityV2 = it
            val controller = activity.getEditController()
            // The dialog edits the controller's bgmInfo, and volume changes go to a fresh
            // VolumeController.
            VideoVolumeAdjustmentDialog(
                controller.bgmInfo,
                controller.activity
            )
                .also { dialog ->
                    dialog.setOnVolumeChangeListener(VolumeController())
                }.show()
        }
    }

    override fun onWorkOpened() {
        NvsSteamManager.getInstance().pause()
        val workId = fragment.taskId
        // Without a taskId there is no work to reload, so only a toast is shown.
        if (workId != null) {
            val activity = fragment.hostActivity as ShortVideoActivity
            // pendingSave is set even when editState is not 3 and no reload follows.
            activity.pendingSave = true
            // Only reload when the activity is in edit state 3
            if (activity.editState == 3) {
                // Moving to state 2 before reloadWorks means a repeated call will not reload again
                // until editState is set back to 3.
                activity.editState = 2
                activity.reloadWorks(workId, true)
            }
        } else {
            ToastUtil.showToast("作品异常")
        }
    }
}
