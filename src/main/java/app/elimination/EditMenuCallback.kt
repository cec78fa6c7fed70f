/*
 * Handles the bottom edit menu for the EliminationFragment's host. Every callback first pauses the
 * shared player, then delegates to the host's bottomMenuHolder, its view model, or the fragment.
 * Most handlers reach the host by casting fragment.mActivity to VideoSecondRationActivity, so the
 * fragment must be attached to that activity type. The deduplication and volume dialogs are new
 * instances on each click.
 */
package app.elimination

import app.audio.DeduplicationActionHandler
import app.audio.NvsVolumeAdapter
import app.editing.callback.EditMenuListener
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.dialog.VideoVolumeAdjustmentDialog
import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity
import com.syvavan.clip.module.ui.secondreation.dialog.DeduplicationBottomDialog
import java.lang.ref.WeakReference

/**
 * 编辑底部菜单项点击监听器。
 * 每项操作先暂停播放，再交给编辑页的底部菜单处理。
 */
class EditMenuCallback(val fragment: EliminationFragment) : EditMenuListener() {

    /** 剧情重写：显示擦除字幕 UI */
    override fun onRemoveCaptionClick() {
        NvsSteamManager.getInstance().pause()
        val editorHost = fragment.mActivity as VideoSecondRationActivity
        editorHost.bottomMenuHolder.activity.wipeOffCaptionUI.showBlur()
    }

    /** 去重：显示去重弹窗 */
    override fun onDeduplicateClick() {
        NvsSteamManager.getInstance().pause()
        val editorHost = fragment.mActivity as VideoSecondRationActivity
        val bottomMenuHolder = editorHost.bottomMenuHolder
        val editingFragment = fragment ?: return
        NvsSteamManager.getInstance().pause()
        val dialog = DeduplicationBottomDialog(bottomMenuHolder.activity)
        // Item clicks in the dialog go to a DeduplicationActionHandler built from the dialog, the
        // menu holder and this fragment.
        dialog.onMenuItemClickListener = DeduplicationActionHandler(dialog, bottomMenuHolder, editingFragment)
        dialog.show()
    }

    override fun onMusicClick() {
        NvsSteamManager.getInstance().pause()
        val editorHost = fragment.mActivity as VideoSecondRationActivity
        editorHost.bottomMenuHolder.showMusicPopup()
    }

    override fun onReplaceClick() {
        NvsSteamManager.getInstance().pause()
        fragment.openCutOut()
    }

    override fun onSubtitleClick() {
        NvsSteamManager.getInstance().pause()
        val editorHost = fragment.mActivity as VideoSecondRationActivity
        // The subtitle item calls the holder's onCancel, while the title item below calls its
        // onConfirm.
        editorHost.bottomMenuHolder.onCancel()
    }

    override fun onTitleClick() {
        NvsSteamManager.getInstance().pause()
        val editorHost = fragment.mActivity as VideoSecondRationActivity
        editorHost.bottomMenuHolder.onConfirm()
    }

    /** 音量调节：显示音量调整弹窗，绑定音量变化监听 */
    override fun onAdjustClick() {
        NvsSteamManager.getInstance().pause()
        val editorHost = fragment.mActivity as VideoSecondRationActivity
        val bottomMenuHolder = editorHost.bottomMenuHolder
        val volumeAdjustmentDialog = VideoVolumeAdjustmentDialog(bottomMenuHolder.bgmInfo, bottomMenuHolder.activity)
        // The dialog starts from the holder's bgmInfo, and its volume changes go to a new
        // NvsVolumeAdapter.
        volumeAdjustmentDialog.onVolumeChangeListener = NvsVolumeAdapter()
        volumeAdjustmentDialog.show()
    }

    /** 重写 TTS：触发 ViewModel 重新生成 TTS */
    override fun onDubbingClick() {
        NvsSteamManager.getInstance().pause()
        val editorHost = fragment.mActivity as VideoSecondRationActivity
        val bottomMenuHolder = editorHost.bottomMenuHolder
        // rebuildTTS gets the holder's activity only through a weak reference.
        bottomMenuHolder.viewModel.rebuildTTS(WeakReference(bottomMenuHolder.activity))
    }
}
