package com.syvavan.clip.module.ui.act

import R.ToastUtil
import com.syvavan.clip.module.util.GsonUtil
import app.core.KeyValueReader
import app.editor.ui.VideoBlurController
import app.model2.BackgroundInfo
import app.music.adapter.ImgTimelineAdapter2
import app.music.adapter.SrtTimelineAdapter
import track.VideoTrackHolder
import app.video.editing.OperationType
import android.text.TextUtils
import android.view.View
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.bean.CanvasStyle
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.MultiColorInfo
import com.syvavan.clip.module.ui.dialog.BackgroundSettingDialog
import com.syvavan.clip.module.ui.dialog.RedrawSelectionDialog
import com.syvavan.clip.module.ui.dialog.VideoVolumeAdjustmentDialog
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.view.CenterLayoutManager
import com.syvavan.clip.module.widget.EffectPopupNew
import com.syvavan.clip.module.widget.FilterPopup
import com.syvavan.clip.module.widget.MergePopup
import com.syvavan.clip.module.widget.ScenePopup
import com.syvavan.libcore.base.BaseActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.meicam.sdk.NvsAudioTrack
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsVideoTrack
import com.cynevel.lib.utils.LogUtil
import app.clip.glue.AudioVolumeListener
import app.clip.glue.BorderApplyCallback
import app.clip.glue.EditingListenerHolder
import app.clip.glue.EffectApplier
import app.clip.glue.FilterApplyCallback
import app.clip.glue.FilterPickListener
import app.clip.glue.ImageMergeListener
import app.clip.glue.ScenePickListener
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class VideoEditingAct : BaseActivity(), View.OnClickListener {

    private lateinit var mTimeline: NvsTimeline

    private lateinit var imgAdapter: ImgTimelineAdapter2

    private lateinit var srtAdapter: SrtTimelineAdapter

    private lateinit var mStreamingContext: NvsStreamingContext

    private lateinit var draftBean: CartoonDraft

    private var bgmInfo: BgmInfoWrapper? = null

    private lateinit var videoPlayUI: VideoBlurController

    private var layoutManager: CenterLayoutManager? = null

    private val logTag: String

    private var selectedClipIndex = 0
    private var isPlaying = false
    private var isSubtitleEditing = false
    private var canvasWidth = 0
    private var canvasHeight = 0
    /**
     * 当前播放到的时间
     */
    private var currentPosition = 0L
    private var audioTrack: NvsAudioTrack? = null

    /**
     * 变速播放
     */
    private var playbackSpeed = 0.0

    // Popup views (keep reference to dismiss)
    private var mergePopup: MergePopup? = null

    /**
     * Holds the clip index picked for the border, filter, effect and transition popups. A value
     * below zero means no clip was found.
     */
    private var pendingSeek: Int? = null

    /**
     * Dispatches a tapped edit option by its OperationType value. An unmatched value does nothing.
     */
    private fun onEditOptionSelected(activity: VideoEditingAct, option: String) {
        when (option) {
            // 模糊
            OperationType.INDISTINCT.value -> {
                LogUtil.i(activity.logTag, "点击模糊")
                activity.initBlurSetting()
            }

            // 背景
            OperationType.BACKGROUND.value -> {
                LogUtil.i(activity.logTag, "点击背景")
                val photoSettingDialog = BackgroundSettingDialog(activity)
                photoSettingDialog.setOnClickColorListener { multiColorInfo, select ->
                    onBackgroundColorPicked(
                        activity,
                        multiColorInfo,
                        select
                    )
                }
                photoSettingDialog.setOnClickStyleListener { path, select ->
                    onBackgroundImagePicked(
                        activity,
                        path,
                        select
                    )
                }
                photoSettingDialog.setOnClickBlurListener { value, flag ->
                    applyBlurBackground(activity, value, flag)
                }
                photoSettingDialog.show()
            }

            // 边框
            OperationType.BORDER.value -> {
                LogUtil.i(activity.logTag, "点击边框")
                activity.pausePlayback()
                // A negative result means no clip is under the playhead, and the popup is not
                // opened.
                activity.pendingSeek = activity.imgAdapter.findClipAtPlayhead()
                if (activity.pendingSeek!! < 0) {
                    ToastUtil.showToast("请选中图片")
                    return
                }
                val position = activity.pendingSeek!!
                // The adapter position is one ahead of clipList, so position p reads clipList[p -
                // 1]. Position 0 opens the popup with no current border.
                XPopup.Builder(activity).hasNavigationBar(false)
                    .asCustom(
                        FilterPopup(
                            activity,
                            activity.mStreamingContext,
                            (if (position <= 0) null else activity.imgAdapter.clipList[position - 1])?.border,
                            3,
                            BorderApplyCallback(activity)
                        )
                    ).show()
            }

            OperationType.REPAINT.value -> {
                LogUtil.i(activity.logTag, "点击重绘")
                // The draft is saved, without the flag, before the redraw choice is shown.
                activity.saveDraft(false)
                val redrawSelectionDialog = RedrawSelectionDialog(activity)
                redrawSelectionDialog.setOnRedrawSelectionListener(EditingListenerHolder(activity))
                redrawSelectionDialog.show()
            }

            // 合并
            OperationType.MERGE.value -> {
                // The popup is kept in a field so it can be dismissed later.
                activity.mergePopup =
                    XPopup.Builder(activity).hasNavigationBar(false)
                        .asCustom(MergePopup(activity, ImageMergeListener(activity))) as MergePopup
                activity.mergePopup?.show()
            }

            // 修改字幕
            OperationType.CAPTION.value -> {
                LogUtil.i(activity.logTag, "点击修改字幕")
                // The subtitle panel is closed and clip selection is cleared before the panel is
                // reopened in editing mode.
                activity.hideBottomMenus()
                activity.toggleSrtPanel(false)
                activity.pausePlayback()
                activity.srtAdapter.highlightCurrent()
                // Both the selected and scratch indices are reset together. The list is refreshed
                // only when something was selected.
                if (activity.imgAdapter.selectedIndex != -1) {
                    activity.imgAdapter.scratchIndex = -1
                    activity.imgAdapter.selectedIndex = -1
                    activity.imgAdapter.notifyDataSetChanged()
                }
                activity.toggleSrtPanel(true)
                activity.showSubtitleEditor()
            }

            // 片头片尾
            OperationType.TITLE.value -> {
                activity.pausePlayback()
                if (activity.imgAdapter.selectedIndex != -1) {
                    activity.imgAdapter.scratchIndex = -1
                    activity.imgAdapter.selectedIndex = -1
                    activity.imgAdapter.notifyDataSetChanged()
                }
                activity.showTitleStylePopup()
            }

            // 调色
            OperationType.FILTERS.value -> {
                // The clip at the playhead is selected first, so the highlight matches the index
                // found next.
                activity.imgAdapter.selectClipAtPlayhead()
                activity.pausePlayback()
                activity.pendingSeek = activity.imgAdapter.findClipAtPlayhead()
                if (activity.pendingSeek!! < 0) {
                    ToastUtil.showToast("请选中图片")
                    return
                }
                val position = activity.pendingSeek!!
                XPopup.Builder(activity).hasNavigationBar(false)
                    .asCustom(
                        FilterPopup(
                            activity,
                            activity.mStreamingContext,
                            (if (position <= 0) null else activity.imgAdapter.clipList[position - 1])?.filter,
                            1,
                            FilterApplyCallback(activity)
                        )
                    ).show()
            }

            OperationType.SPECIALEFFECTS.value -> {
                activity.imgAdapter.selectClipAtPlayhead()
                activity.pausePlayback()
                activity.pendingSeek = activity.imgAdapter.findClipAtPlayhead()
                if (activity.pendingSeek!! < 0) {
                    ToastUtil.showToast("请选中图片")
                    return
                }
                XPopup.Builder(activity).hasNavigationBar(false)
                    .asCustom(
                        FilterPopup(
                            activity,
                            activity.mStreamingContext,
                            activity.imgAdapter.getPreviousClip()?.specialEffect,
                            2,
                            FilterPickListener(activity)
                        )
                    ).show()
            }

            // 切换
            OperationType.TRANSITION.value -> {
                // Playback is paused only when it is running, unlike the other options, which
                // always pause.
                if (activity.isPlaying) activity.pausePlayback()
                activity.imgAdapter.selectClipAtPlayhead()
                // The transition target is selectedIndex - 1, so a selectedIndex of 0 or -1 is
                // rejected with the toast.
                activity.pendingSeek = activity.imgAdapter.selectedIndex - 1
                if (activity.pendingSeek!! < 0) {
                    ToastUtil.showToast("请选中图片")
                    return
                }
                // 传给监听器，用于关闭弹窗
                val popupRef = Ref.ObjectRef<BottomPopupView>()
                val popup2 =
                    XPopup.Builder(activity).hasNavigationBar(false)
                        .asCustom(
                            ScenePopup(
                                activity,
                                activity.imgAdapter.getPreviousClip()!!.scene,
                                ScenePickListener(
                                    activity,
                                    popupRef
                                )
                            )
                        ) as ScenePopup
                popupRef.element = popup2
                popup2.show()
            }

            // 关键帧
            OperationType.KEYFRAME.value -> {
                activity.imgAdapter.selectClipAtPlayhead()
                activity.pausePlayback()
                val taskId = activity.draftBean.taskId
                // The preset index for the effect popup is -1 when the draft has no task id. A
                // stored effect id of 0 to 5 is used as it is. A stored id of 6 or more, or -1
                // (nothing stored), is replaced by a value mapped from the previous clip's effect
                // when there is such a clip. For example, stored 3 gives 3, and stored 8 with clip
                // effect 2 gives 7.
                val index = if (taskId == null) {
                    -1
                } else {
                    // 优先使用上次选择的效果id
                    val key = "effectId_$taskId"
                    // The last effect id is kept per task under the key "effectId_<taskId>". A
                    // missing value falls through to -1 below.
                    val json = KeyValueReader.readString(key, "key", Int::class.java, "clazz", key)
                    val effectId = (if (json == null) null else GsonUtil.fromJson(json, Int::class.java) as Int?) ?: -1
                    val clip = if (effectId >= 6 || effectId == -1) activity.imgAdapter.getPreviousClip() else null
                    if (clip == null) {
                        effectId
                    } else {
                        val videoTrack: NvsVideoTrack? = VideoTrackHolder.videoTrack
                        // 按图片的效果类型映射
                        when (clip.effect) {
                            0 -> 9
                            1 -> 8
                            2 -> 7
                            3 -> 6
                            4 -> 10
                            5 -> 11
                            else -> -1
                        }
                    }
                }
                // 传给监听器，用于关闭弹窗
                val popupRef = Ref.ObjectRef<BottomPopupView>()
                val popup4 =
                    XPopup.Builder(activity).hasNavigationBar(false)
                        .asCustom(
                            EffectPopupNew(
                                activity,
                                index,
                                activity.playbackSpeed,
                                EffectApplier(activity, popupRef)
                            )
                        ) as EffectPopupNew
                popupRef.element = popup4
                popup4.show()
            }

            // 音乐
            OperationType.MUSIC.value -> activity.showMusicPopup()
            // 变速
            OperationType.VARIABLESPEED.value -> {
                // The speed option opens the volume dialog with the current background music,
                // which may be null.
                val speedDialog = VideoVolumeAdjustmentDialog(activity.bgmInfo, activity)
                speedDialog.setOnVolumeChangeListener(AudioVolumeListener(activity))
                speedDialog.show()
            }

            // 镜像
            OperationType.MIRROR.value -> {
                activity.imgAdapter.selectClipAtPlayhead()
                // A selectedIndex of 0 or -1 is clamped to the first clip. The empty-list check
                // must still run before the list is read.
                var index = activity.imgAdapter.selectedIndex - 1
                if (index < 0) {
                    index = 0
                }
                if (activity.imgAdapter.clipList.isEmpty()) return
                val clip = activity.imgAdapter.clipList[index]
                // The flag is toggled on the clip and then sent to the view model with the same
                // index. Seeking to the current position redraws the frame with the mirror
                // applied.
                clip.isMirror = !clip.isMirror
                activity.getNsvSteamViewModel().toMirror(clip.isMirror, index)
                activity.seekTo(activity.currentPosition)
                ToastUtil.showToast(if (clip.isMirror) "设置镜像成功" else "取消镜像成功")
            }

            //替换
            OperationType.REPLACE.value -> {
                activity.imgAdapter.selectClipAtPlayhead()
                // The draft image list is indexed one below the adapter selection. A null list or
                // a null entry stops here with the toast.
                val position = activity.imgAdapter.selectedIndex - 1
                val imgBean = activity.draftBean.imgList?.get(position)
                if (imgBean == null) {
                    ToastUtil.showToast("请选中图片")
                    return
                }
                // The replaced image's duration is passed on so the new image keeps the same
                // length on the timeline.
                val duration = imgBean.duration
                LogUtil.i(activity.logTag, "duration:$duration")
                // 选择图片
                (activity.getMViewModel() as VideoEditingVModel).replaceImage(
                    WeakReference(activity),
                    activity.canvasWidth,
                    activity.canvasHeight,
                    duration
                ).observe(activity) { replaceRes ->
                    onImageReplaced(imgBean, activity, replaceRes)
                }
            }

        }

    }

    /**
     * Applies a solid-colour background. An empty colour string skips the change, but a history
     * entry is still pushed.
     */
    private fun onBackgroundColorPicked(
        activity: VideoEditingAct,
        multiColorInfo: MultiColorInfo,
        select: Boolean
    ) {
        LogUtil.i(activity.logTag, "点击背景颜色修改")
        if (activity.isPlaying) activity.pausePlayback()

        val playUI = activity.videoPlayUI
        val timeline = activity.mTimeline
        val adapter = activity.imgAdapter
        LogUtil.i("VideoPlayUI", "updateBackgroundColor multiColorInfo:$multiColorInfo")
        if (!TextUtils.isEmpty(multiColorInfo.mStringValue)) {
            val info = BackgroundInfo()
            info.type = 0
            info.color = multiColorInfo.mStringValue
            // These updates are skipped when backgroundConfig is null, while applyBackground still
            // runs with the new info.
            playUI.backgroundConfig?.type = 0
            playUI.backgroundConfig?.value = multiColorInfo.mStringValue
            playUI.backgroundConfig?.isSelect = select
            // When applyBackground returns false, the background is redrawn from backgroundConfig
            // instead.
            if (!playUI.applyBackground(select, timeline, info, adapter)) {
                playUI.refreshBackground()
            }
        }
        activity.pushHistory(true)
    }

    /**
     * Applies an image background. Any exception while applying is only printed, and the history
     * entry is pushed either way.
     */
    private fun onBackgroundImagePicked(activity: VideoEditingAct, path: CanvasStyle, select: Boolean) {
        LogUtil.i(activity.logTag, "点击背景图片修改:${path.path}")
        if (activity.isPlaying) activity.pausePlayback()
        val playUI = activity.videoPlayUI
        val timeline = activity.mTimeline
        val adapter = activity.imgAdapter
        try {
            val info = BackgroundInfo()
            info.type = 1
            info.imagePath = path.path
            playUI.backgroundConfig?.type = 1
            playUI.backgroundConfig?.value = path.path
            playUI.backgroundConfig?.isSelect = select
            if (!playUI.applyBackground(select, timeline, info, adapter)) {
                playUI.refreshBackground()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        activity.pushHistory(true)
    }

}
