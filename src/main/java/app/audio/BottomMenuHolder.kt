/*
 * Carries out the bottom-menu actions of the second-creation activity, using that activity's two
 * view models. It opens the music, filter and blur popups, and sends the Callback confirm and
 * cancel events to the title and subtitle style dialogs. Saved BGM info is read as JSON from the
 * key-value store when the holder is built. A new BGM choice is written to MMKV and then handed to
 * the streaming view model. The blur actions need the activity's blur panel and playback UI to
 * exist, and they need the streaming manager's timeline to be non-null.
 */
package app.audio

import com.syvavan.clip.module.util.GsonUtil
import app.core.KeyValueReader
import app.editing.callback.Callback
import app.editor2.OnFilterConfigListener
import R.EditorUtils
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.databinding.ActivityVideoSecondRationBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.clip.module.widget.FilterPopup
import com.syvavan.clip.module.widget.MusicPopup
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV

/**
 * 持有 Activity 依赖并处理底部菜单的业务：
 * 添加 BGM、滤镜/边框/特效弹窗、模糊设置、标题/字幕样式。
 */
class BottomMenuHolder(
    val activity: VideoSecondRationActivity,
    viewBinding: ActivityVideoSecondRationBinding
) : Callback {

    /**
     * Both view models are read from the activity once, when the holder is constructed.
     */
    val viewModel: VideoSecondRationViewModel = activity.viewModel
    val nvsViewModel: NvsSteamSecondRationViewModel = activity.nvsSteamViewModel
    private var musicPopup: MusicPopup? = null

    /** 已保存的 BGM 信息 */
    val bgmInfo: BgmInfoWrapper? = KeyValueReader.readString(
        "cartoonBgmInfo", "key",
        BgmInfoWrapper::class.java, "clazz",
        "cartoonBgmInfo"
    )?.let { GsonUtil.fromJson(it, BgmInfoWrapper::class.java) }

    /**
     * Both Callback buttons open editors: confirm opens the title style dialog, and cancel below
     * opens the subtitle style dialog.
     */
    override fun onConfirm() {
        LogUtil.i("BottomMenuHolder", "修改标题样式")
        activity.captionUI.showTitleDialog()
    }

    override fun onCancel() {
        LogUtil.i("BottomMenuHolder", "修改字幕样式")
        activity.captionUI.showSubtitleDialog()
    }

    /**
     * The popup is stored in the field before it is shown, so the selection lambda can dismiss it
     * through that field once a choice is made.
     */
    fun showMusicPopup() {
        musicPopup = XPopup.Builder(activity)
            .asCustom(MusicPopup(activity) { type ->
                musicPopup?.dismiss()
                onMusicOptionSelected(type)
            }) as MusicPopup
        musicPopup?.show()
    }

    /**
     * Returns quietly when either the blur panel or the playback UI is missing. Otherwise it
     * routes mode and parameter changes to the playback UI and hides that UI on cancel or on a
     * visibility change. It then shows the blur preview on the current timeline.
     */
    fun showBlurSettings() {
        val b = activity.blurSettingUI ?: return
        val bgManager = activity.videoPlayUI ?: return
        b.show()
        b.show()
        b.onModeChanged = { mode ->
            bgManager.showBlur(NvsSteamManager.getInstance().timeline!!, mode)
        }
        b.onValueChanged = { r, d, rn ->
            bgManager.updateBlurParams(r, d, rn)
        }
        b.onVisibilityChanged = { _ ->
            bgManager.hide(true)
        }
        b.onCancel = { bgManager.hide(true) }
        b.onCancel = { bgManager.hide(true) }
        val timeLine = NvsSteamManager.getInstance().timeline
        // A mode set earlier is kept, so reopening the panel restores the last blur mode; only the
        // first opening falls back to mode 2.
        if (bgManager.mode == null) {
            bgManager.mode = 2
        }
        bgManager.showBlur(timeLine!!, bgManager.mode!!)
    }

    /**
     * Only type 0 does anything. It pauses playback and opens the music dialog with BGM info read
     * fresh from storage, so a choice saved after construction is shown. Every other type is
     * ignored.
     */
    private fun onMusicOptionSelected(type: Int) {
        when (type) {
            0 -> {
                NvsSteamManager.getInstance().pause()
                val musicConfigStr = EditorUtils.NONE
                val stored = KeyValueReader.readString(
                    "cartoonBgmInfo", "key",
                    BgmInfoWrapper::class.java, "clazz",
                    "cartoonBgmInfo"
                )
                EditorUtils.showMusicDialog(
                    activity,
                    stored?.let { GsonUtil.fromJson(it, BgmInfoWrapper::class.java) }
                ) { saveBgmInfo() }
            }
            else -> {}
        }
    }

    /**
     * Runs after the music dialog closes. A non-null BGM choice is written to MMKV before it is
     * applied. If applying throws, the choice stays stored while the streaming manager's BGM music
     * is cleared.
     */
    private fun saveBgmInfo() {
        val s = EditorUtils.getBgmInfoWrapper()
        if (s != null) {
            MMKV.defaultMMKV().encode("cartoonBgmInfo", Gson().toJson(s))
            try {
                nvsViewModel.setBgmInfo(s)
            } catch (e: Exception) {
                e.printStackTrace()
                NvsSteamManager.getInstance().cleanBgmMusic()
            }
        }
    }

    /**
     * Shared by the filter, border and effect buttons, which the deduplication handler sends as
     * from values 1, 3 and 2. The popup is always seeded with the clip's filter, or with null when
     * there is no clip.
     */
    fun showFilterPopup(clip: CartoonImgClip?, from: Int, listener: OnFilterConfigListener) {
        XPopup.Builder(activity)
            .asCustom(
                FilterPopup(activity, NvsSteamManager.getInstance().mStreamingContext, clip?.filter, from, listener)
            )
            .show()
    }
}
