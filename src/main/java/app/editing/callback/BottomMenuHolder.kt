/*
 * Handles the bottom-menu actions of VideoEditingActivityV2: the blur and background panel, the
 * music popup and BGM dialog, the filter popup and the background setting dialog. Each action
 * wires callbacks on a controller owned by the activity or on a popup. Those callbacks push
 * changes into the timeline of the shared NvsSteamManager singleton, which is paused before BGM
 * and background edits. Background edits go through applyBackgroundToClips, which picks either
 * every clip or the one at the playhead and updates its VideoBackgroundConfig in place. A chosen
 * BGM is stored as JSON under the cartoonBgmInfo key and handed to the stream view model.
 */
package app.editing.callback

import R.EditorUtils
import R.ToastUtil
import com.syvavan.clip.module.util.GsonUtil
import app.core.KeyValueReader
import app.editor2.OnFilterConfigListener
import app.music.adapter.ImgTimelineAdapter2
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.VideoBackgroundConfig
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.dialog.BackgroundSettingDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.syvavan.clip.module.widget.FilterPopup
import com.syvavan.clip.module.widget.MusicPopup
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV

open class BottomMenuHolder(val activity: VideoEditingActivityV2) : Callback {
    /**
     * Kept so the popup's own selection callback can dismiss it. It is reassigned on each
     * showMusicPopup call.
     */
    private var musicPopup: MusicPopup? = null
    val editingViewModel = activity.viewModel
    val steamViewModel = activity.nvsSteamViewModel
    /**
     * Read and parsed once, when the holder is built. It is null if the read returns nothing.
     */
    val bgmInfo = KeyValueReader.readString(
        "cartoonBgmInfo", "key", BgmInfoWrapper::class.java, "clazz", "cartoonBgmInfo"
    )?.let { GsonUtil.fromJson(it, BgmInfoWrapper::class.java) }

    /**
     * The Callback cancel hook opens the subtitle style dialog, confirm the title style dialog.
     */
    override fun onCancel() {
        activity.captionUI.showSubtitleDialog()
    }

    override fun onConfirm() {
        activity.captionUI.showTitleDialog()
    }

    //显示模糊设置
    fun showBlurSettingUI() {
        val UI = activity.blurSettingController
        val controller = activity.videoPlayUI
        UI.show()
        UI.show()
        // 设置回调
        UI.onModeChanged = onModeChanged@{
            // If there is no timeline when the mode changes, the change is dropped.
            controller.showBlur(NvsSteamManager.getInstance().timeline ?: return@onModeChanged, it)
        }
        UI.onValueChanged = { blur, scale, radius ->
            //修改模糊
            controller.updateBlurParams(blur, scale, radius)
        }
        UI.onVisibilityChanged = {
            controller.refresh(true)
        }
        UI.onCancel = {
            controller.refresh(true)
        }
        UI.onCancel = {
            controller.refresh(true)
        }
        // With no timeline, the callbacks above stay wired but no blur is drawn now.
        val timeline = NvsSteamManager.getInstance().timeline ?: return
        // 未设置时默认使用类型 2
        if (controller.mode == null) {
            controller.mode = 2
        }
        // The mode is non-null here because of the default set just above.
        controller.showBlur(timeline, controller.mode!!)
    }

    fun showMusicPopup() {
        musicPopup = XPopup.Builder(activity).hasNavigationBar(false)
            .asCustom(MusicPopup(activity) {
                // The lambda runs only after a pick, by which time musicPopup already holds this
                // popup, so dismiss reaches it.
                musicPopup?.dismiss()
                onMenuSelected(it)
            }) as MusicPopup
        musicPopup?.show()
    }


    open fun onMenuSelected(position: Int) {
        // Only position 0 is handled. Every other position does nothing.
        when (position) {
            0 -> {
                NvsSteamManager.getInstance().pause();
                // The dialog is seeded with the BGM read fresh from storage rather than the
                // bgmInfo field, so it reflects the latest save.
                EditorUtils.showMusicDialog(
                    activity,
                    KeyValueReader.readString(
                        "cartoonBgmInfo", "key", BgmInfoWrapper::class.java, "clazz", "cartoonBgmInfo"
                    )?.let { GsonUtil.fromJson(it, BgmInfoWrapper::class.java) }
                ) {
                    // The result is saved under cartoonBgmInfo before it is applied, so it stays
                    // stored even if applying it throws. On such a failure the stream's BGM is
                    // cleared.
                    EditorUtils.getBgmInfoWrapper()?.let {
                        MMKV.defaultMMKV().encode("cartoonBgmInfo", Gson().toJson(it))
                        try {

                            steamViewModel.setBgmInfo(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            NvsSteamManager.getInstance().cleanBgmMusic()
                        }
                    }
                }
            }
        }
    }

    // 显示背景设置
    open fun showBackgroundSettingUI() {
        // Performs the same wiring as showBlurSettingUI, but is open so subclasses can replace it.
        val UI = activity.blurSettingController
        val controller = activity.videoPlayUI
        UI.show()
        UI.show()
        // 设置回调
        UI.onModeChanged = onModeChanged@{
            controller.showBlur(NvsSteamManager.getInstance().timeline ?: return@onModeChanged, it)
        }
        UI.onValueChanged = { blur, scale, radius ->
            //修改模糊
            controller.updateBlurParams(blur, scale, radius)
        }
        UI.onVisibilityChanged = {
            controller.refresh(true)
        }
        UI.onCancel = {
            controller.refresh(true)
        }
        UI.onCancel = {
            controller.refresh(true)
        }
        val timeline = NvsSteamManager.getInstance().timeline ?: return
        // 未设置时默认使用类型 2
        if (controller.mode == null) {
            controller.mode = 2
        }
        controller.showBlur(timeline, controller.mode!!)
    }

    /**
     * The FilterPopup starts from the clip's current filter, or none when imgClip is null, and
     * reports results to listener.
     */
    open fun showFilterPopup(imgClip: CartoonImgClip?, type: Int, listener: OnFilterConfigListener) {
        XPopup.Builder(activity).hasNavigationBar(false).asCustom(
            FilterPopup(
                activity, NvsSteamManager.getInstance().mStreamingContext, imgClip?.filter, type,
                listener
            )
        ).show()
    }

    open fun showBackgroundDialog(clipList: ImgTimelineAdapter2?) {
        // Without a clip list there is nothing to apply to, so no dialog opens.
        if (clipList == null) return
        LogUtil.i("BottomMenuHolder", "点击背景")
        val backgroundSettingDialog = BackgroundSettingDialog(activity)
        // Type codes passed on are 0 for a colour string, 1 for an image path and 2 for a blur
        // value turned into text. A null colour string becomes an empty value.
        backgroundSettingDialog.onClickColorListener = { value, isDownEnd ->
            LogUtil.i("BottomMenuHolder", "点击背景颜色修改 ：${value.mStringValue}")
            applyBackgroundToClips(0, value.mStringValue ?: "", isDownEnd, clipList)
        }
        backgroundSettingDialog.onClickStyleListener = { path, isDownEnd ->
            LogUtil.i("BottomMenuHolder", "点击背景图片修改: ${path.path}")
            if (path.path == null) {
                LogUtil.i("BottomMenuHolder", "背景图片路径为空")
                // A missing image path only shows a toast, and no clip is changed.
                ToastUtil.showToast("背景图片路径为空")
            } else {
                applyBackgroundToClips(1, path.path!!, isDownEnd, clipList)
            }
        }
        backgroundSettingDialog.onClickBlurListener = { value, isDownEnd ->
            LogUtil.i("BottomMenuHolder", "点击背景模糊修改: ${value}")
            applyBackgroundToClips(2, value.toString(), isDownEnd, clipList)
        }
        backgroundSettingDialog.addDismissListener {
            // One history entry is recorded when the dialog closes, not one for each change made
            // while it was open.
            editingViewModel.addHistory(imageList = clipList.clipList, isAdd = true)
        }
        backgroundSettingDialog.show()
    }

    // 将配置应用到指定的剪辑片段
    private fun applyBackgroundToClips(
        type: Int, value: String, isDownEnd: Boolean, clipList: ImgTimelineAdapter2,
    ) {
        clipList.selectClipAtPlayhead()
        // The clip under the playhead is selected first, and selectedIndex minus one is used as
        // its list position. For example, selectedIndex 3 gives clip 2.
        val currentindex = clipList.selectedIndex - 1
        clipList.getPreviousClip()
        val nvsSteamManager = NvsSteamManager.getInstance()
        nvsSteamManager.pause();
        val clips = clipList.clipList
        // When isDownEnd is true, every clip is paired with its index, so 4 clips give indices 0
        // to 3. Otherwise only currentindex is used. If it falls outside the list, as
        // selectedIndex 0 giving -1 does, nothing is updated, but the preview below still runs.
        val clipsToProcess = if (isDownEnd) {
            clips.mapIndexed { index, clip -> index to clip }
        } else if (currentindex in clips.indices) {
            listOf(currentindex to clips[currentindex])
        } else {
            emptyList()
        }
        clipsToProcess.forEach { (index, clip) ->

            val videoDrawBackgroundInfo =
                (clip.videoBackgroundConfig ?: VideoBackgroundConfig(type, value, false).apply {
                    clip.videoBackgroundConfig = this
                }).apply {
                this.type = type
                this.value = value
            }
            nvsSteamManager.updateBackground(index = index, videoDrawBackgroundInfo)
        }

        // The timeline is re-previewed once, after all the updates.
        nvsSteamManager.preview()
    }
}
