/*
 * Drives the cartoon-video editing screen: it reads a saved draft row by draft id, parses its JSON
 * into CartoonDraft, downloads remote images and audio to a local cache, and then builds an
 * NvsTimeline with one video track and two audio tracks (draft audio and background music). Four
 * RecyclerView timelines (images, subtitles, audio, transitions) mirror the draft, and playback
 * callbacks turn the position into milliseconds to scroll them. updateSubtitle keeps only the
 * captions around the current subtitle on the timeline. Most edits change adapter data and call
 * buildTimeline, which clears clips, effects and captions and rebuilds them from the adapters.
 * pushHistory puts copies of the adapter lists and styles on a 20-step undo stack and saves the
 * draft; undo and redo replay these copies. The timeline exists only after initUI, so most methods
 * first check that mTimeline is initialized.
 */
package com.syvavan.clip.module.ui.act

import R.CacheConfig
import R.ColorResources
import R.EditorUtils
import R.Logger
import R.MaterialHolder
import R.ScreenUtil
import R.ToastUtil
import R.ValueHolder
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.PointF
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import app.clip.glue.AudioVolumeListener
import app.clip.glue.BlurSettingListener
import app.clip.glue.BorderApplyCallback
import app.clip.glue.CaptionDataObserver
import app.clip.glue.CaptionTextCallbackImpl
import app.clip.glue.CaptionTouchListener2
import app.clip.glue.ConfirmListener
import app.clip.glue.DebugConfirmListener
import app.clip.glue.DeleteObserver
import app.clip.glue.DrawRectClickHandler
import app.clip.glue.EditToolListener
import app.clip.glue.EditingHolder
import app.clip.glue.EditingListenerHolder
import app.clip.glue.EditingNoOpListener
import app.clip.glue.EditingRefHolder
import app.clip.glue.EditingUnitHolder
import app.clip.glue.EffectApplier
import app.clip.glue.FilterApplyCallback
import app.clip.glue.FilterPickListener
import app.clip.glue.FontInfoListener
import com.syvavan.clip.module.bean.Srt
import app.clip.glue.FontScaleListener
import app.clip.glue.FontSizeListener
import app.clip.glue.FontStyleListener
import app.clip.glue.ImageMergeListener
import app.clip.glue.ImgStrSyncScrollListener
import app.clip.glue.ImgTimelineScrollListener
import app.clip.glue.IntMapWriter
import app.clip.glue.MessageUtils
import app.clip.glue.PlaybackListener
import app.clip.glue.RectScaleListener
import app.clip.glue.SaveObserver
import app.clip.glue.ScenePickListener
import app.clip.glue.SrtConfigKeys
import app.clip.glue.SrtConfigStore
import app.clip.glue.SrtConfigStore2
import app.clip.glue.SrtDefaultConfirmListener
import app.clip.glue.SrtFontListener
import app.clip.glue.SrtSizeListener
import app.clip.glue.SrtStyleListener
import app.clip.glue.StickerMuteHandler
import app.clip.glue.StrTimelineScrollListener
import app.clip.glue.StringUtils
import app.clip.glue.SubtitleEditConfirmListener
import app.clip.glue.TitleConfirmListener
import app.clip.glue.TitleTextListener
import app.collections.EditHistoryData
import app.collections.VideoEditHistoryFunction
import app.core.KeyValueReader
import app.database.CartoonDraftDao
import app.editor.EditState
import app.editor.MenuAction
import app.editor.ui.BottomMenuUI
import app.editor.ui.SubtitleTextUI
import app.editor.ui.SubtitleUI
import app.editor.ui.UiControlDispatcher
import app.editor.ui.VideoBlurController
import app.editor.ui.VideoEditingUI
import app.editor2.ObservableSchedulers
import app.editor2.TimeFormatUtil
import app.filetransfer.PermissionHelper
import app.lifecycle.BlurSettingController
import app.model2.AppConfig
import app.model2.BackgroundInfo
import app.model2.CaptionInfo
import app.model2.TimelineHandles
import app.model4.VideoType
import app.music.adapter.BottomMenuAdapter
import app.music.adapter.ImgTimelineAdapter
import app.music.adapter.ImgTimelineAdapter2
import app.music.adapter.SrtTimelineAdapter
import app.music.adapter.TimeAxisAdapter
import app.music.adapter.TimelineSrtAdapter
import app.repository.CartoonDraftRepository
import app.subtitle.CaptionFactory
import app.subtitle.CaptionFactoryBuilder
import app.subtitle.CartoonEffectHelper
import app.subtitle.MmkvStore
import app.subtitle.entity.CartoonDraftWrapper
import app.transition.MultiClickHelper
import app.util.ClickDebouncer
import app.video.editing.OperationType
import app.video.editing.ReDrawBean
import app.video.editing.ScaleAndRotateBean
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.Global
import com.cynevel.lib.utils.Bar2Utils
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.SizeUtils
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.meicam.sdk.NvsAudioClip
import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsAudioTrack
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.meicam.sdk.NvsTimelineVideoFx
import com.meicam.sdk.NvsVideoResolution
import com.meicam.sdk.NvsVideoTrack
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.bean.CanvasStyle
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonHistory
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.FilterConfig
import com.syvavan.clip.module.bean.FontInfo
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.bean.MultiColorInfo
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.SrtPosition
import com.syvavan.clip.module.bean.SubtitleConfigBean
import com.syvavan.clip.module.bean.TextWaterMarkConfig
import com.syvavan.clip.module.bean.TimbreBean
import com.syvavan.clip.module.bean.TimbreInfo
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.bean.httpbean.WorksInfoResp
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.ui.dialog.BackgroundSettingDialog
import com.syvavan.clip.module.ui.dialog.ConfirmCancelDialog
import com.syvavan.clip.module.ui.dialog.ConfirmationDialog
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.dialog.RedrawSelectionDialog
import com.syvavan.clip.module.ui.dialog.ReturnPromptDialog
import com.syvavan.clip.module.ui.dialog.VideoVolumeAdjustmentDialog
import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.clip.module.view.CenterLayoutManager
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.clip.module.widget.AlterPopup
import com.syvavan.clip.module.widget.EffectPopupNew
import com.syvavan.clip.module.widget.FilterPopup
import com.syvavan.clip.module.widget.MergePopup
import com.syvavan.clip.module.widget.MusicPopup
import com.syvavan.clip.module.widget.ScenePopup
import com.syvavan.clip.module.widget.SrtStyleNewPopup
import com.syvavan.libcore.base.BaseActivity
import com.tencent.mmkv.MMKV
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timeline.DraftDataHolder

/**
 * 视频编辑页
 *
 * Adapter positions in both timelines are one ahead of clipList indices. Merging and redraw
 * results rely on this offset.
 */
@SuppressLint("ClickableViewAccessibility", "CheckResult")
class VideoEditingAct : BaseActivity<ActVideoeditingBinding, VideoEditingVModel>(),
    View.OnClickListener {
    val logTag = VideoEditingAct::class.java.simpleName

    // 是否是字幕编辑段落中
    var isSubtitleEditing = false
    /**
     * When true, startPlayback does not start the timeline: it only sends ACTION_CANCEL to the
     * subtitle timeline (if hasPendingDraft is also true) and sets isSubtitleEditing.
     */
    var isPreviewPlaying = false
    /**
     * Read only by startPlayback's preview branch, where true makes it dispatch a synthetic
     * ACTION_CANCEL to rvStrtimeline.
     */
    var hasPendingDraft = false
    /**
     * Set by restoreHistory and cleared in the task it posts once the timeline, subtitles and blur
     * have been rebuilt, so it is true only while a history restore is still pending.
     */
    var isExporting = false
    /**
     * Subtitle timeline position remembered by scrollSrtTimelineTo; it becomes the previous centre
     * offset on the next scroll, and onSrtItemRemoved steps it back one when the removed position
     * was the selected one.
     */
    var selectedClipIndex = 0
    /**
     * Position chosen before the border, filter, special-effect and transition popups open; a
     * negative value stops the popup with a toast. For transitions it holds selectedIndex - 1, for
     * the other three the result of findClipAtPlayhead.
     */
    var popupClipPosition: Int? = null
    /**
     * Background music choice, restored from MMKV key cartoonBgmInfo in initTimelines and replaced
     * by applySelectedBgm. applyBgm treats type 2 as a local file and type 1 as a network URL;
     * null leaves the music track empty.
     */
    var bgmInfo: BgmInfoWrapper? = null
    /**
     * Database row of the draft; its draft field holds the CartoonDraft JSON. loadDraft parses it,
     * saveDraft overwrites it, and finish only offers to save when it is non-null.
     */
    var draftHistory: CartoonDraftWrapper? = null//草稿记录
    /**
     * Created in onCreate just before super.onCreate; getBundleExtras, initView and the subtitle
     * and blur controllers all use it, so it has to exist by then.
     */
    lateinit var nsvSteamViewModel: NvsSteamViewModel

    /**
     * These controllers are created in initView and kept for the screen's lifetime; touching any
     * of them before initView hits an uninitialized lateinit.
     */
    lateinit var subtitleUI: SubtitleUI
    lateinit var bottomMenuUI: BottomMenuUI
    lateinit var subTitleStyleChangeUI: SubtitleTextUI
    lateinit var captionPanel: VideoEditingUI
    lateinit var videoPlayUI: VideoBlurController
    lateinit var blurSettingUI: BlurSettingController
    lateinit var editControlUI: VideoEditHistoryFunction
    /**
     * Wraps the draw-rect container together with videoPlayUI, with subtitleUI added as a control;
     * editControlUI is built on it and receives an entry each time pushHistory(true) runs.
     */
    lateinit var videoEditingUIControl: UiControlDispatcher
    /**
     * Set up in initBottomMenu with the default menu and replaced in buildTimeline with the list
     * for the draft's generateType when the draft is a montage.
     */
    lateinit var bottomAdapter: BottomMenuAdapter

    // 为 true 时退出前提示保存草稿
    var needSaveDraft = false

    /**
     * Volatile because this flag may be written and read on different threads. It is reset to
     * false at the start of every download.
     */
    @Volatile
    var downloadFinished = false
    /**
     * Created only when downloadResources has remote files; postProgress and onDownloadState reach
     * it through ?. so calls made before then are skipped.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * Three scroll listeners filled in initTimelines: slot 0 goes on rvStrtimeline, slot 1 on
     * rvImgtimeline, slot 2 on rvAudiotimeline. mergeSelectedClip clears and reattaches slots 0
     * and 1, so the array must keep these references.
     */
    val scrollListeners = arrayOfNulls<RecyclerView.OnScrollListener>(3)

    lateinit var mStreamingContext: NvsStreamingContext//视频编辑控制器，管理 timeline
    /**
     * Assigned in initUI from TimelineHandles.timeline; until the download step finishes it is
     * unset, which is why buildTimeline, seekTo and the caption helpers check isInitialized first.
     */
    lateinit var mTimeline: NvsTimeline
    lateinit var audioTrack: NvsAudioTrack//音频轨道
    /**
     * Music track; resetBgmTrack removes and re-appends it on every applyBgm, so the reference
     * changes each time music is applied.
     */
    lateinit var bgmAudioTrack: NvsAudioTrack
    /**
     * Set by buildTimeline when the draft has a cover path. Then clip effects start 10 000 µs
     * later in addVideoClips and updateSubtitle drops subtitle captions while the playhead is
     * below 10 ms.
     */
    var hasCover = false
    /**
     * startPlayback refuses to play until clips have been placed: buildTimeline sets it for normal
     * drafts and the track-ready callbacks set it for montage drafts.
     */
    var hasVideoTrack = false
    /**
     * Filled lazily by refreshSrtCaptions, which appends one entry per refresh, so the list keeps
     * growing over the session.
     */
    var captionDataList: ArrayList<CaptionInfo>? = null
    lateinit var draftBean: CartoonDraft//草稿箱子
    // 标题文案
    var currentFilter = ""

    /**
     * Image clips of the draft; buildTimeline, saveDraft and pushHistory read clips from this
     * adapter, so edits must land in clipList before a rebuild.
     */
    lateinit var imgAdapter: ImgTimelineAdapter2
    lateinit var imgLayoutManager: CenterLayoutManager
    /**
     * Subtitle items; selectedIndex is an adapter position, with -1 (or 0) meaning no subtitle is
     * selected.
     */
    lateinit var srtAdapter: SrtTimelineAdapter
    lateinit var srtLayoutManager: CenterLayoutManager
    lateinit var audioAdapter: TimelineSrtAdapter
    lateinit var audioLayoutManager: CenterLayoutManager
    lateinit var transitionAdapter: ImgTimelineAdapter
    lateinit var transitionLayoutManager: CenterLayoutManager
    /**
     * musicPopup is kept so onMusicPopupSelect can dismiss it before acting on the chosen tab.
     */
    var mergePopup: MergePopup? = null
    var musicPopup: MusicPopup? = null

    /**
     * Subtitle caption at the playhead, set by refreshSrtCaptions and by selectCaptionAt;
     * applySrtConfig does nothing without it, and updateSubtitleVisibility uses its in and out
     * points.
     */
    var currentCaption: NvsTimelineCaption? = null // 字幕
    /**
     * At most one title caption exists: addTitleCaption removes the old one before creating a new
     * one, and applyTitleStyle returns early while it is null.
     */
    var titleCaption: NvsTimelineCaption? = null // 标题
    var stickerCaption: NvsTimelineCaption? = null

    /**
     * Last pixel offset applied to rvStrtimeline. Playback scrolls by the difference to
     * currentPosition × minZoomScale: at 2000 ms the target is 600 px, so from 450 px the list
     * moves 150 px. Snapshots store it as scrollX.
     */
    var lastScrollX = 0
    var isPlaying = false
    var hasChanges = false // 是否有变更
    var isFullScreen = false
    /**
     * seekTimeline compares AppConfig.currentSize with this value to choose between an explicit
     * 1:2 proxy scale and the live-window size mode.
     */
    val requestCode = 0x870
    /**
     * Canvas size in pixels, replaced in initUI from the draft. It feeds imgAdapter's ratio, the
     * preview frame size, the timeline resolution, caption placement and saveDraft.
     */
    var canvasWidth = 1440
    var canvasHeight = 1080
    /**
     * 当前播放到的时间. Milliseconds, derived from the playback position divided by 1000.
     */
    var currentPosition = 0L
    /** 每毫秒对应的时间轴滚动像素 */
    val minZoomScale = 0.3
    /**
     * Voice id in use; loadDraft takes it from the draft's timbreInfo, falling back to
     * TimbreBean.default().id.
     */
    var currentTimbreId = TimbreBean.default().id
    val cacheMap: HashMap<Int, String> = HashMap()//缓存已经转换过的音色文件
    /**
     * 变速播放
     */
    var playbackSpeed = 0.8
    /**
     * History snapshots, newest last; the last entry is the state currently shown, so undo needs
     * at least two entries and the undo icon is active only then.
     */
    val undoStack = ArrayList<CartoonHistory>()
    /**
     * Snapshots popped by undo; any new pushHistory clears it.
     */
    val redoStack = ArrayList<CartoonHistory>()
    var isSrtPanelVisible = false
    /**
     * Subtitle index last seen by updateSubtitle; starting at -1 means the first subtitle the
     * playhead reaches always triggers a caption rebuild.
     */
    var currentSrtIndex = -1
    /**
     * When true, onResume reconnects and rebuilds the timeline, reapplies music and seeks back to
     * currentPosition.
     */
    var needReload = false
    /** Scale of the caption being edited, stored with its position when the finger lifts. */
    var tempClips: List<*>? = null
    /**
     * Density and scaledDensity captured before onCreate rescales them; 0 means not yet captured,
     * which also gates registering fontScaleListener once.
     */
    var baseDensity = 0.0f
    var baseScaledDensity = 0.0f
    /**
     * Registered on the application in onCreate and unregistered in onDestroy; the field keeps the
     * reference needed for unregistering.
     */
    private var fontScaleListener: FontScaleListener? = null

    private fun onPanelCloseClick(view: View) {
        toggleSrtPanel(false)
    }

    // 撤销
    private fun onUndoClick(view: View) {
        try {
            // With one snapshot (the current state) there is nothing to go back to, so undo does
            // nothing; with none, onHistoryReset clears both stacks and records the current state.
            if (undoStack.size <= 1) {
                if (undoStack.isEmpty()) {
                    onHistoryReset()
                }
                return
            }
            // Example: [A, B, C] moves C to redo and restores B, leaving [A, B]. Errors during the
            // restore are caught and printed, after the stacks have already moved.
            val history = undoStack.removeLast()
            redoStack.add(history)
            restoreHistory(undoStack.last())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 恢复
    private fun onRedoClick(view: View) {
        if (redoStack.isEmpty()) {
            return
        }
        // The redone snapshot goes back on top of undoStack and is restored, so redo right after
        // the undo above returns to [A, B, C] with C shown.
        val history = redoStack.removeLast()
        undoStack.add(history)
        restoreHistory(undoStack.last())
    }

    private fun onSaveClick(view: View) {
        PermissionHelper.requestMediaPermissions(this) { onLoadWorksEvent(it) }
    }

    private fun onVideoPlayTabChanged(index: Int) {
        // Reattaches the same caption touch, click, scale and sticker-mute handlers that
        // initListeners installs, but only when the blur controller reports the draw-rect tab.
        if (index == videoPlayUI.drawRectIndex) {
            mBinding.drawRectContainer.setOnRectScaleListener(RectScaleListener())
            mBinding.drawRect.setOnTouchListener(CaptionTouchListener2(this))
            mBinding.drawRect.setDrawRectClickListener(DrawRectClickHandler())
            mBinding.drawRect.setStickerMuteListenser(StickerMuteHandler())
        }
    }

    private fun showDebugDialog() {
        // Reached through MultiClickHelper on the title and other-operation layouts;
        // DebugConfirmListener acts on the answer.
        val dialog = ConfirmCancelDialog(this)
        dialog.setContent("是否开启调试模式?")
        dialog.setOnDialogConfirmListener(DebugConfirmListener())
        dialog.show()
    }

    private fun observeSubtitleConfig() {
        // Called from initUI via mBinding.frame.post, so the container and live window have their
        // laid-out sizes when onSubtitleDataLoaded computes positions.
        nsvSteamViewModel.loadSubtitleConfig().observe(this) { onSubtitleDataLoaded(it) }
    }

    // 编辑选中字幕的文案和样式
    fun showSubtitleEditor() {
        try {
            // selectedIndex is an adapter position and the item index is one less. Position 0 or
            // -1 gives a null item and the toast, so the editor only opens for a real subtitle.
            val index = srtAdapter.selectedIndex - 1
            val selected = srtAdapter.selectedIndex
            val item: CartoonTimelineItem? = if (selected <= 0) null else srtAdapter.getItems()[selected - 1]
            if (index < 0 || item == null) {
                ToastUtil.showToast("请先选中一条字幕")
                return
            }
            val height = canvasHeight.toFloat()
            val draftId = mViewModel.draftId ?: 0L
            // Subtitle style is stored per draft under cartoonSrtConfig_<draftId>; without a saved
            // style the default is sized from the canvas height, e.g. 1080 for the initial canvas.
            val configJson = MMKV.defaultMMKV().decodeString("cartoonSrtConfig_$draftId")
            val config = (if (configJson == null) null else Gson().fromJson(configJson, SrtConfig::class.java))
                ?: SrtConfig.srtDefaultByHeight(height)
            val popup = SrtStyleNewPopup(
                this,
                "请在文本框中输入字幕文案",
                item.srt.text ?: "",
                SubtitleEditConfirmListener(this, item, index),
                config.fontInfo,
                MaterialHolder.materialInfo.fontList,
                SrtFontListener(this),
                FontStyle(
                    config.color, config.borderColor, config.backgroundColor,
                    config.shadowColor, config.shadowOffset, config.styleIndex,
                    config.borderWidth
                ),
                SrtStyleListener(this),
                config.fontSize,
                SrtSizeListener(this),
                "",
                dismissListener = SrtDefaultConfirmListener(this)
            )
            popup.onTextChangeListener = CaptionTextCallbackImpl(this)
            XPopup.Builder(this).autoOpenSoftInput(false).hasNavigationBar(false).asCustom(popup).show()
            // Puts subtitleUI into subtitle-text edit state 100 ms after the popup is shown,
            // posted on the main thread handler.
            Global.getMainThreadHandler().postDelayed({ openSubtitleEdit(this) }, 100L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 背景音乐选择弹窗
     */
    fun showMusicPopup() {
        // The reference lets onMusicPopupSelect dismiss this popup before handling the chosen tab.
        musicPopup = XPopup.Builder(this)
            .hasNavigationBar(false)
            .asCustom(MusicPopup(this) { onMusicPopupSelect(it) }) as MusicPopup
        musicPopup?.show()
    }

    fun showSubtitleMenu() {
        toggleSrtPanel(true)
        // Leaving the BottomMenu state hides the main menu layout and shows the subtitle button.
        bottomMenuUI.setBottomState(MenuAction.changeSubtitle)
        mBinding.linearTitleBtn.isVisible = false
    }

    fun showTitleStylePopup() {
        LogUtil.i(logTag, "修改标题样式")
        val draftId = mViewModel.draftId ?: 0L
        // Title style is read from cartoonTitleConfig_<draftId>, or SrtConfig.titleDefault() when
        // absent; the popup starts from currentFilter as the title text.
        val configJson = MMKV.defaultMMKV().decodeString("cartoonTitleConfig_$draftId")
        val config = (if (configJson == null) null else Gson().fromJson(configJson, SrtConfig::class.java))
            ?: SrtConfig.titleDefault()
        val popup = SrtStyleNewPopup(
            activity = this,
            tip = "请在文本框中输入标题文案",
            text = currentFilter,
            callback = TitleConfirmListener(this),
            fontInfo = config.fontInfo,
            fontList = MaterialHolder.materialInfo.fontList,
            srtStyle = FontStyle(
                config.color, config.borderColor, config.backgroundColor,
                config.shadowColor, config.shadowOffset, config.styleIndex,
                config.borderWidth
            ),
            fontSelectorListener = FontInfoListener(this),
            srtStyleCallback = FontStyleListener(this),
            fontSize = config.fontSize,
            fontSizeChangedListener = FontSizeListener(this),
            contentStr = currentFilter,
            confirmAction = EditingNoOpListener(this),
            dismissListener = ConfirmListener(),
            srtConfig = config
        )
        popup.onTextChangeListener = TitleTextListener(this)
        XPopup.Builder(this).hasNavigationBar(false).asCustom(popup).show()
    }

    // 把背景音乐加到 bgm 轨道：2 为本地音乐，1 为网络音乐
    fun applyBgm() {
        // The music track is recreated first, so repeated calls never stack music and a null
        // bgmInfo leaves an empty track.
        resetBgmTrack()
        if (bgmInfo == null) {
            return
        }
        // Also guards the first call: before initUI appends the track there is nothing to add
        // clips to.
        if (!::bgmAudioTrack.isInitialized) return
        val bgmTrack = bgmAudioTrack
        try {
            // Local music: nothing is added when realPath is empty or the file is missing. The
            // first copy goes at 0 with its natural length and volume from CacheConfig;
            // addBgmClips then repeats it to cover the timeline.
            if (bgmInfo!!.type == 2) {
                val localBgmInfo = bgmInfo!!.localBgmInfo ?: return
                val realPath = localBgmInfo.realPath
                if (!realPath.isNullOrEmpty()) {
                    if (!File(localBgmInfo.realPath).exists()) {
                        return
                    }
                    LogUtil.i(logTag, "添加本地音乐")
                    val clip = bgmTrack.addClip(localBgmInfo.realPath, 0L)
                    clip?.setVolumeGain(
                        CacheConfig.getBgmVolume(bgmInfo!!.playUrl),
                        CacheConfig.getBgmVolume(bgmInfo!!.playUrl)
                    )
                    addBgmClips(localBgmInfo.realPath)
                }
                return
            }
            if (bgmInfo!!.type == 1) {
                LogUtil.i(logTag, "添加网络音乐")
                // Network music is added on an IO coroutine as a single clip at 0, reading bgmInfo
                // again when the coroutine runs; the captured bgmTrack is the one created at the
                // top of this call.
                GlobalScope.launch(Dispatchers.IO) {
                    val playUrl = bgmInfo?.playUrl ?: return@launch
                    bgmTrack.addClip(playUrl, 0L)
                }
                return
            }
        } catch (e: Exception) {
            // On any error the partly filled track is discarded and replaced by an empty one.
            e.printStackTrace()
            resetBgmTrack()
        }
    }

    fun updateCurrentTimeText() {
        // currentPosition is in ms, so the label gets whole seconds: 83 500 ms passes 83 to
        // formatMinSec. The view model gets the raw ms value.
        mBinding.tvCurrentPlaytime.text =
            TimeFormatUtil.formatMinSec(currentPosition / 1000)
        nsvSteamViewModel.updateCurrentTime(currentPosition)
    }

    // 有未保存的编辑时，先询问是否保存到草稿
    override fun finish() {
        // The prompt appears only when a draft row is loaded and buildTimeline has flagged edits;
        // confirming calls saveDraft(true) and does not close here. finishBase and
        // handleBackPress's early path use super.finish to skip this prompt.
        if (draftHistory != null && needSaveDraft) {
            val dialog = ReturnPromptDialog(this)
            dialog.updateTexts("返回页面", "是否保存视频编辑内容到草稿？", "保存")
            dialog.onConfirmClickListener = { saveDraft(true) }
            dialog.show()
            return
        }
        super.finish()
    }

    override fun getBundleExtras(extras: Bundle?) {
        val viewModel = mViewModel as VideoEditingVModel
        // channel_info_key is required: a missing extra throws through !!. From API 33 the
        // class-typed getParcelable overload is used, older versions use the generic one.
        viewModel.channelInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras?.getParcelable("channel_info_key", ChannelInfo::class.java)!!
        } else {
            extras?.getParcelable<ChannelInfo>("channel_info_key")!!
        }

        nsvSteamViewModel.channelInfo = mViewModel.channelInfo

        // 获取渠道 Token 并保存
        val strToken = mViewModel.channelInfo.token
        // The channel token goes to NvModuleManager and is also stored JSON-encoded under
        // UserToken in default MMKV.
        NvModuleManager.changeUserToken(strToken)
        MMKV.defaultMMKV().encode("UserToken", Gson().toJson(strToken))

        Logger.debug("channelInfo:" + mViewModel.channelInfo)
    }

    override fun getContentViewLayoutID(): Int = R.layout.act_videoediting

    override fun initLiveDataObserve() {
        mViewModel.getWorksInfoByReDraw.observe(this) { onWorksInfoLoaded(it) }
        // Each loadLocalData event reloads the draft row through loadWorks; the flag value itself
        // is ignored.
        mViewModel.loadLocalData.observe(this) { onLoadWorksEvent(it) }
    }

    override fun initRequestData() {
        // The view model gets only a WeakReference, so it does not keep the activity reachable by
        // itself.
        mViewModel.loadWorkInfo(WeakReference(this))
    }


    /**
     * 初始化视图
     */
    override fun ActVideoeditingBinding.initView() {
        //状态栏颜色
        setStatusBarColor()

        //字幕控制器
        subtitleUI = SubtitleUI(
            mBinding.drawRect,
            mBinding.drawRectContainer,
            mBinding.liveWindow,
            nsvSteamViewModel
        )
        // 底部菜单UI控制
        bottomMenuUI = BottomMenuUI(this)
        // 字幕样式UI控制器
        subTitleStyleChangeUI =
            SubtitleTextUI(mBinding, this@VideoEditingAct)
        captionPanel = VideoEditingUI(mBinding)
        // 视频播放UI控制器
        videoPlayUI = VideoBlurController(
            mBinding.drawRect,
            mBinding.liveWindow,
            nsvSteamViewModel,
            this@VideoEditingAct
        )
        // 模糊UI控制器
        blurSettingUI = BlurSettingController(mBinding.viewStubBlur, this@VideoEditingAct)

        // UI浮动控件容器
        videoEditingUIControl = UiControlDispatcher(mBinding.drawRectContainer, videoPlayUI)
        videoEditingUIControl.addUiControl(subtitleUI)
        // 撤销重做管理
        editControlUI = VideoEditHistoryFunction(videoEditingUIControl)

        //全屏按钮
        mBinding.ivFull.isEnabled = false

        // 时间轴每微秒对应的像素宽度
        if (ValueHolder.pixelPerMicros == 0.0) {
            // pixelPerMicros lives in ValueHolder and is computed only while it is 0. One tenth of
            // the screen width stands for one second: on a 1080 px wide screen 1080 / 10 / 1 000
            // 000 = 0.000108 px per µs. Without an application context the width stays 0, the
            // value stays 0, and the next screen tries again.
            var screenWidth = 0
            val appContext = NvModuleManager.getApplicationContext()
            if (appContext != null) {
                val metrics = DisplayMetrics()
                val windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.defaultDisplay.getMetrics(metrics)
                screenWidth = metrics.widthPixels
            }
            ValueHolder.pixelPerMicros = (screenWidth / 10.0f / 1000000.0f).toDouble()
        }

        //时间轴
        initTimelines()
        //底部菜单
        initBottomMenu()
        mStreamingContext = NvsStreamingContext.getInstance()
        //初始化
        initListeners()
    }

    private fun loadWorks() {
        // loadDraftWrapper runs on the IO scheduler and CaptionDataObserver receives the row on
        // the main thread; a missing row ends in an error instead of an item.
        Observable.create(::loadDraftWrapper).compose(ObservableSchedulers.ioToMain())
            .subscribe(CaptionDataObserver(this))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        Bar2Utils.transparentStatusBar(this)
        Bar2Utils.setNavBarVisibility(this, false)
        val application = getApplication()
        val displayMetrics = application.resources.displayMetrics
        // 仅首次注册监听，避免重复添加
        if (baseDensity == 0.0f) {
            // Captured from the application's metrics before any rescaling, so later
            // recalculations start from the device values.
            baseDensity = displayMetrics.density
            baseScaledDensity = displayMetrics.scaledDensity
            fontScaleListener = FontScaleListener(this, application)
            application.registerComponentCallbacks(fontScaleListener)
        }

        //设计稿宽度
        val designWidth =
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 375.0f else 720.0f
        LogUtil.i(logTag, "像素密度designDensity:$designWidth")
        // Scales density so the screen is 375 dp wide in portrait or 720 dp in landscape. Example:
        // 1080 px portrait gives density 2.88 and densityDpi (160 × 2.88).toInt() = 460.
        val targetDensity = displayMetrics.widthPixels /
                (if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 375.0f else 720.0f)
        LogUtil.i("TAG", "targetDensity:$targetDensity")
        // scaledDensity keeps the user's font-size ratio: base 3.0 and 3.3 (font scale 1.1) with
        // target 2.88 give 3.168.
        val targetScaledDensity = baseScaledDensity / baseDensity * targetDensity
        val targetDensityDpi = (160 * targetDensity).toInt()
        // Both the application's and this activity's DisplayMetrics are written, so dp-based sizes
        // from either context use the new scale.
        displayMetrics.density = targetDensity
        displayMetrics.scaledDensity = targetScaledDensity
        displayMetrics.densityDpi = targetDensityDpi
        val dm = resources.displayMetrics
        dm.density = targetDensity
        dm.scaledDensity = targetScaledDensity
        dm.densityDpi = targetDensityDpi

        //清空素材缓存
        NvsSteamConfigRepository.cache.clear()
        nsvSteamViewModel = ViewModelProvider(this).get(NvsSteamViewModel::class.java)

        super.onCreate(savedInstanceState)
        LogUtil.i(logTag, "onCreate")
    }

    //----------------------------------------------------------以下为时间轴和底部菜单相关的-------------------------------------------------------------
    @SuppressLint("WrongConstant", "NotifyDataSetChanged")
    private fun initTimelines() {
        // 初始化图片时间轴
        imgAdapter = ImgTimelineAdapter2(this, ::onImgTimelineItemSelected)
        // The adapter ratio starts at the default 1440 × 1080 and is updated in initUI once the
        // draft's canvas is known.
        imgAdapter.rateWidth = canvasWidth
        imgAdapter.rateHeight = canvasHeight
        imgAdapter.editorHost = EditingHolder(this)
        imgLayoutManager = CenterLayoutManager(this)
        mBinding.rvImgtimeline.apply {
            layoutManager = imgLayoutManager
            adapter = imgAdapter
        }

        // 初始化字幕时间轴
        srtAdapter = SrtTimelineAdapter(this) {
            // The callback gets the removed item; indexOf + 1 turns its list index into an adapter
            // position for onSrtItemRemoved.
            onSrtItemRemoved(srtAdapter.getItems().indexOf(it) + 1)
        }
        srtAdapter.listener = EditToolListener(this)
        srtLayoutManager = CenterLayoutManager(this)
        mBinding.rvStrtimeline.apply {
            layoutManager = srtLayoutManager
            adapter = srtAdapter
        }
        // 初始化配乐时间轴
        audioAdapter = TimelineSrtAdapter(
            this
        )
        audioLayoutManager = CenterLayoutManager(this)
        mBinding.rvAudiotimeline.apply {
            layoutManager = audioLayoutManager
            adapter = audioAdapter
        }

        //初始化转场时间轴
        transitionAdapter = ImgTimelineAdapter(this)
        transitionLayoutManager = CenterLayoutManager(this)
        mBinding.rvTransitiontimeline.apply {
            layoutManager = transitionLayoutManager
            adapter = transitionAdapter
        }

        // Pushes currentPosition (0 on first setup) into both adapters before any scrolling
        // starts.
        syncAdapterTime()

        // 监听器，同步3者的滚动
        scrollListeners[0] = ImgTimelineScrollListener(this)
        scrollListeners[1] = StrTimelineScrollListener(this)
        scrollListeners[2] = ImgStrSyncScrollListener(this)
        mBinding.rvStrtimeline.addOnScrollListener(scrollListeners[0]!!)
        mBinding.rvImgtimeline.addOnScrollListener(scrollListeners[1]!!)
        mBinding.rvAudiotimeline.addOnScrollListener(scrollListeners[2]!!)
        // The last music choice is restored from MMKV key cartoonBgmInfo; no stored value leaves
        // bgmInfo null and applyBgm then adds nothing.
        val mmwMusic =
            MmkvStore.readMmkvString(
                BgmInfoWrapper::class.java,
                "clazz",
                "cartoonBgmInfo"
            )

        bgmInfo = if (mmwMusic != null) {
            GsonUtil.fromJson(mmwMusic, BgmInfoWrapper::class.java)
        } else null

    }


    @SuppressLint("WrongConstant")
    private fun initBottomMenu() {
        // 初始化底部菜单
        mBinding.rvBottomMenu.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Default menu; buildTimeline swaps in the generateType-specific list for montage drafts.
        // Taps go to onEditOptionSelected in the companion.
        bottomAdapter = BottomMenuAdapter(
            this,
            mViewModel.bottomMenuList(),
            { onEditOptionSelected(this, it) }
        )
        mBinding.rvBottomMenu.adapter = bottomAdapter
    }

    /**
     * 初始化视图监听
     */
    private fun initListeners() {
        mBinding.frameStrBack.setOnClickListener(this)
        mBinding.frameTitleBack.setOnClickListener(this)
        mBinding.linearSrtEdit.setOnClickListener(this)
        mBinding.layoutTitle.setOnClickListener(this)
        mBinding.ivBack.setOnClickListener(::onBackClick)

        // Both controllers get holder objects wrapping this activity rather than the activity
        // itself.
        subtitleUI.editorContext = EditingUnitHolder(this)
        bottomMenuUI.editorHost = EditingRefHolder(this)

        subTitleStyleChangeUI.javaClass
        mBinding.drawRectContainer.setOnRectScaleListener(RectScaleListener())
        mBinding.drawRect.setOnTouchListener(CaptionTouchListener2(this))
        mBinding.drawRect.setDrawRectClickListener(DrawRectClickHandler())
        mBinding.drawRect.setStickerMuteListenser(StickerMuteHandler())
        videoPlayUI.listener = BlurSettingListener(this)

        // Play, full screen, undo, redo and export all use a 500 ms ClickDebouncer window; full
        // screen opens the preview and btnExport the export screen, both via openExportOrPreview.
        ClickDebouncer.setDebouncedClickListener(500L, { togglePlayback(this, it) }, mBinding.ivPlay)
        ClickDebouncer.setDebouncedClickListener(500L, { openExportOrPreview(false) }, mBinding.ivFull)
        ClickDebouncer.setDebouncedClickListener(500L, ::onUndoClick, mBinding.imgCancelPre)
        ClickDebouncer.setDebouncedClickListener(500L, ::onRedoClick, mBinding.imgCancelNext)
        ClickDebouncer.setDebouncedClickListener(500L, { onExportConfirm(true) }, mBinding.btnExport)

        videoPlayUI.callback = ::onVideoPlayTabChanged

        // Repeated taps on the title or other-operation layout open the debug-mode prompt.
        MultiClickHelper.setOnMultiClickListener(::showDebugDialog, mBinding.layoutTitle)
        MultiClickHelper.setOnMultiClickListener(::showDebugDialog, mBinding.layoutOtheroperation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every branch below changes draftBean or its clips, so results that arrive before
        // loadDraft has parsed the draft are dropped.
        if (!::draftBean.isInitialized) {
            return
        }
        // Request 123456 returns a cover image under the extra /app/path; an empty path or a file
        // that does not exist keeps the old cover.
        if (requestCode == 123456 && resultCode == RESULT_OK) {
            // 更换封面
            try {
                val path = data?.getStringExtra("/app/path")
                if (path.isNullOrEmpty() || !File(path).exists()) {
                    return
                }
                draftBean.coverPath = path
                imgAdapter.coverPath = path
                imgAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == 1234567 && resultCode == RESULT_OK) {
            // Request 1234567 returns redraw results that restoreDrawState applies to the image
            // clips.
            restoreDrawState(data)
        } else if (resultCode == 1002) {
            // 用视频替换选中的图片片段
            try {
                // Result code 1002 carries a video that replaces the clip at the playhead: type
                // becomes 1 and trimIn/trimOut are multiplied by 1000, e.g. 2500 becomes 2 500
                // 000. Exceptions, such as an out-of-range index, are caught and printed.
                val videoData = data?.getParcelableExtra<VideoData>("videoData") ?: return
                imgAdapter.selectClipAtPlayhead()
                val index = imgAdapter.selectedIndex - 1
                val clip = draftBean.imgList?.get(index)
                clip?.type = 1
                clip?.path = videoData.path
                clip?.trimIn = videoData.trimIn * 1000
                clip?.trimOut = videoData.trimOut * 1000
                imgAdapter.notifyItemChanged(imgAdapter.selectedIndex)
                buildTimeline()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onClick(view: View) {
        // Back from the subtitle panel restores the main menu state; title back goes through
        // showBottomMenu; the edit entry opens the editor for the selected subtitle.
        if (view.id == R.id.frame_str_back) {
            bottomMenuUI.setBottomState(MenuAction.BottomMenu)
            this.toggleSrtPanel(false)
        } else if (view.id == R.id.frame_title_back) {
            this.showBottomMenu()
        } else if (view.id == R.id.linear_srt_edit) {
            this.showSubtitleEditor()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Unregistered from the application, which outlives this activity; the field is cleared so
        // it happens once.
        fontScaleListener?.let {
            application.unregisterComponentCallbacks(it)
            fontScaleListener = null
        }
        // The timeline is detached from the streaming context singleton; the guard covers screens
        // closed before the download finished.
        if (::mTimeline.isInitialized) {
            NvsStreamingContext.getInstance()?.removeTimeline(mTimeline)
        }
        // DraftDataHolder is a shared singleton; its lists are emptied when this screen ends and
        // tempList is dropped.
        val holder = DraftDataHolder.getInstance()
        holder.textList?.clear()
        holder.tempList?.let {
            it.clear()
            holder.tempList = null
        }
        holder.videoList?.clear()
        holder.imageList?.clear()
        holder.audioList?.clear()
        // The shared handle is removed from the streaming context and nulled, so no shared
        // reference to the timeline outlives the screen.
        TimelineHandles.timeline?.let {
            NvsStreamingContext.getInstance().removeTimeline(it)
            TimelineHandles.timeline = null
        }
        // release the bitmaps held by the draw rect
        val drawRect = mBinding.drawRect
        DrawRect.recycleBitmap(drawRect.iconBitmap)
        drawRect.iconBitmap = null
        for (i in drawRect.cornerBitmaps.indices) {
            DrawRect.recycleBitmap(drawRect.cornerBitmaps[i])
            drawRect.cornerBitmaps[i] = null
        }
        for (i in drawRect.edgeBitmaps.indices) {
            DrawRect.recycleBitmap(drawRect.edgeBitmaps[i])
            drawRect.edgeBitmaps[i] = null
        }
        for (i in drawRect.edgeBitmaps.indices) {
            DrawRect.recycleBitmap(drawRect.edgeBitmaps[i])
            drawRect.edgeBitmaps[i] = null
        }
        DrawRect.recycleBitmap(drawRect.rotateBitmap)
        drawRect.rotateBitmap = null
        DrawRect.recycleBitmap(drawRect.scaleBitmap)
        drawRect.scaleBitmap = null
        for (i in drawRect.alignBitmaps.indices) {
            DrawRect.recycleBitmap(drawRect.alignBitmaps[i])
            drawRect.alignBitmaps[i] = null
        }
    }

    public override fun onPause() {
        super.onPause()
        // Playback stops when the screen loses the foreground; onResume does not restart it.
        if (isPlaying) {
            pausePlayback()
        }
    }

    public override fun onResume() {
        super.onResume()
        LogUtil.i(logTag, "onResume")
        // Reload path: reconnect the existing timeline to the live window, reinstall playback
        // callbacks, rebuild clips, reapply music and seek back. Without needReload, resuming
        // changes nothing.
        if (needReload) {
            if (::mTimeline.isInitialized) {
                mStreamingContext.connectTimelineWithLiveWindow(mTimeline, mBinding.liveWindow)
            }
            setPlaybackCallbacks()
            buildTimeline()
            applyBgm()
            seekTo(currentPosition)
        }
    }

    fun initUI() {
        LogUtil.i(this.logTag, "initUI")
        // Marks loading done before anything is built, so handleBackPress saves the draft from
        // here on and onDownloadState will not call initUI again.
        this.downloadFinished = true
        // The explicit ratio is used only when both sides are non-null and positive. Otherwise
        // ratioInfo is used, and if that is null too, the canvas keeps its earlier size (1440 x 1080
        // on first run).
        if (draftBean.ratioWidth == null || draftBean.ratioHeight == null || draftBean.ratioWidth!! <= 0 || draftBean.ratioHeight!! <= 0) {
            draftBean.ratioInfo?.let {
                this.canvasWidth = it.width
                this.canvasHeight = it.height

            }
        } else {
            this.canvasWidth = this.draftBean.ratioWidth!!
            this.canvasHeight = this.draftBean.ratioHeight!!
        }
        // The cover screen takes its ratio from the image adapter, so it gets the computed canvas.
        imgAdapter.rateWidth = canvasWidth
        imgAdapter.rateHeight = canvasHeight
        // getCaptionSize gives the preview size in dp for the canvas ratio; the frame holding the
        // live window is resized to those dp in pixels.
        val size = EditorUtils.getCaptionSize(canvasWidth, canvasHeight)
        val params =
            this@VideoEditingAct.mBinding.frame.getLayoutParams()
        params.width = ScreenUtil.dpToPx(
            this@VideoEditingAct,
            size.first
        )
        params.height = ScreenUtil.dpToPx(
            this@VideoEditingAct,
            size.second
        )
        mBinding.frame.setLayoutParams(params)
        ScreenUtil.dpToPx(
            this@VideoEditingAct,
            size.first
        )
        // The draft's effectDuration becomes playbackSpeed, which is passed to effect clips and
        // the keyframe popup; 0.8 when the draft has none.
        this.playbackSpeed = this.draftBean.effectDuration  ?: 0.8

        LogUtil.i(logTag, "draft.during:" + draftBean.during)
        // draftBean.during is in seconds: formatMinSec takes seconds here, and buildTimeline
        // multiplies it by 1 000 000 for microseconds.
        mBinding.tvTotalDuration.setText(
            TimeFormatUtil.formatMinSec(
                draftBean.during.toLong()
            )
        )


        // One label per whole second of the rounded duration: 12.4 s gives labels 0 to 11, 12.6 s
        // gives 0 to 12. The axis adapter is sized by the last clip's end. Skipped when the draft
        // has no image clips.
        draftBean.imgList?.takeIf { it.isNotEmpty() }?.also {
            val totalDuration = draftBean.during
            val end = draftBean.imgList!!.last().end

            val times = mutableListOf<String>()
            for (i in 0 until totalDuration.roundToInt()) {
                times.add(TimeFormatUtil.formatMinSec(i.toLong()))
            }
            val timeAdapter =
                TimeAxisAdapter(this@VideoEditingAct, end)
            val layoutManager = CenterLayoutManager(this@VideoEditingAct)
            mBinding.rvTime.setLayoutManager(layoutManager)
            mBinding.rvTime.setAdapter(timeAdapter)
            timeAdapter.labels.clear()
            timeAdapter.labels.addAll(times)
            timeAdapter.notifyDataSetChanged()
            imgAdapter.setClips(draftBean.imgList!!)
        }


        srtAdapter.setItems(draftBean.srtList)
        // The subtitle timeline's expanded flag follows the draft's isCloseSrt value.
        srtAdapter.expanded = draftBean.isCloseSrt
        this.currentFilter = draftBean.title
        imgAdapter.coverPath = draftBean.coverPath
        audioAdapter.datas.clear()
        audioAdapter.datas.addAll(draftBean.audioList)
        audioAdapter.notifyDataSetChanged()
        transitionAdapter.clips.clear()
        // loadDraft only reaches the download step when imgList is non-empty, so this !! holds on
        // that path.
        transitionAdapter.clips.addAll(draftBean.imgList!!)
        transitionAdapter.notifyDataSetChanged()
        draftBean.dragTextArr?.also {
            if (it.isNotEmpty()) {

            }
        }
        // Default effects apply only when no clip has an effect yet (or there is no list),
        // drawnType is not 1 and keyframe presets exist. The preset marked default picks the
        // pattern, the last such preset winning; ids 1 to 5 select CartoonEffectHelper arrays and
        // other ids an empty array.
        if ((draftBean.imgList?.all { it.effect == -1 }
                ?: true) && draftBean.drawnType != 1 &&
            mViewModel.loopKeyframesConfigList.isNotEmpty()
        ) {
            var effectType = -1
            for (it in mViewModel.loopKeyframesConfigList) {
                if (it.default) {
                    effectType = it.id
                }
            }
            if (effectType!=-1) {
            val selectedEffects = when (effectType) {
                1 -> CartoonEffectHelper.pairZero
                2 -> CartoonEffectHelper.pairTwo
                3 -> CartoonEffectHelper.pairFour
                4 -> CartoonEffectHelper.combinedTwo
                5 -> CartoonEffectHelper.combinedFour
                else -> emptyArray<Int>()
            }
            applyEffectsToImages(selectedEffects)
            // The chosen preset id is stored JSON-encoded under effectId_<taskId>; the keyframe
            // menu reads that key back to preselect the effect.
            val key = "effectId_${draftBean.taskId}"
            val gs = Gson()
            val json = gs.toJson(effectType)
            MMKV.defaultMMKV().encode(key, json)
                }else{
                // 默认编辑特效
                    imgAdapter.clipList.forEachIndexed { index, clipsBean ->
                        clipsBean.effect = index%6
                    }
                // No default preset: effects cycle 0 to 5 by clip index, e.g. 8 clips get 0, 1, 2,
                // 3, 4, 5, 0, 1.
                imgAdapter.notifyDataSetChanged()
                //开始生成
                buildTimeline()
            }
            // First history snapshot, which also saves the draft. mTimeline is not yet assigned
            // here on first load, so the buildTimeline calls in this block return early; the real
            // build follows below.
            pushHistory(recordEdit = true)
        }

        // Any timeline still in the shared handle is removed, so the check below always creates a
        // new one with the current canvas size.
        TimelineHandles.timeline?.run {
            NvsStreamingContext.getInstance().removeTimeline(this)
            TimelineHandles.timeline=null
        }
        val width=canvasWidth
        val height=canvasHeight
        if (TimelineHandles.timeline == null) {
            val videoEditRes = NvsVideoResolution().apply {
                // Width is rounded down to a multiple of 4 and height to a multiple of 2: 1442 ×
                // 1081 becomes 1440 × 1080. Square pixels, 30 fps, 44.1 kHz stereo audio.
                imageWidth  = width/4*4
                imageHeight = height/2*2
                imagePAR    = NvsRational(1,1)
            }
            val fps    = NvsRational(30, 1)
            val audioRes = NvsAudioResolution().apply {
                sampleRate   = 44100
                channelCount = 2
            }
            val flags  = 16


            TimelineHandles.timeline = NvsStreamingContext.getInstance().createTimeline(videoEditRes, fps, audioRes,flags)

            // The single video track appended here is track 0, which buildTimeline fetches with
            // getVideoTrackByIndex(0).
            TimelineHandles.videoTrack = TimelineHandles.timeline?.run {
                appendVideoTrack()
            }

        }
        mTimeline = TimelineHandles.timeline!!
        if (::bgmAudioTrack.isInitialized) {
            bgmAudioTrack.removeAllClips()
            mTimeline.removeAudioTrack(bgmAudioTrack.index)
        }
        // Two audio tracks: the first holds the draft's audio list, the second the background
        // music that applyBgm manages.
        audioTrack = mTimeline.appendAudioTrack()
        bgmAudioTrack = mTimeline.appendAudioTrack()
        nsvSteamViewModel.setTimeLine(mTimeline)

        if (::mTimeline.isInitialized) {
            mStreamingContext.connectTimelineWithLiveWindow(
                mTimeline,
                mBinding.liveWindow
            )
        }
        setPlaybackCallbacks()
        LogUtil.i(logTag, "draftBean.audioList:" + draftBean.audioList)
        if (::audioTrack.isInitialized) {
            audioTrack.removeAllClips()
            // Draft audio clips are laid back to back. Durations are ms, so × 1000 gives µs: clips
            // of 3000 and 2500 ms start at 0 and 3 000 000, and a third would start at 5 500 000.
            var position = 0L
            draftBean.audioList.forEachIndexed { index, clipsBean ->
                val durationUs = 1000L * clipsBean.duration


                val clip = audioTrack.addClip(clipsBean.path, position, 0, durationUs)
                LogUtil.i(logTag, "音频时长:" + audioTrack.duration)
                position += durationUs
                // When addClip returns null no volume is set, but position still advances by that
                // clip's length.
                if(clip!==null){
                    clip!!.setVolumeGain(CacheConfig.getSoundVolume(), CacheConfig.getSoundVolume())
                }

            }
        }
        applyBgm()
        buildTimeline()
        // Subtitle settings are applied without a timeline update; the title call below passes
        // isSave = true.
        applySrtConfig(
            CacheConfig.getSrtConfig(
                mViewModel.draftId ?: 0L, canvasHeight.toFloat()
            ), recordHistory = false
        )
        // Subtitle captions are rebuilt for the current position and the frame at currentPosition
        // drawn; the title style is then applied and recorded in history.
        updateSubtitle(true)
        seekTo(currentPosition)
        applyTitleStyle(CacheConfig.getTitleConfig(mViewModel.draftId?: 0L), isSave = true)
        showBottomMenu()
        // Selections are cleared (-1) on both timelines so the screen opens with nothing selected
        // and the main menu showing.
        if (srtAdapter.selectedIndex != -1) {
            srtAdapter.selectedIndex = -1
            srtAdapter.notifyDataSetChanged()
        }
        if (imgAdapter.selectedIndex != -1) {
            imgAdapter.scratchIndex=-1
            imgAdapter.selectedIndex = -1
            imgAdapter.notifyDataSetChanged()
        }
        toggleSrtPanel(false)
        showBottomMenu()
        toggleSrtPanel(false)

        mBinding.ivFull.setEnabled(true) //  全屏（这里恒可点）
        // Caption positions are recorded after all the rebuilds above, so the subtitle controller
        // starts from their final placement.
        subtitleUI.recordSubtitlePosition(currentCaption)
        subtitleUI.recordTitlePosition(titleCaption)

        // Posted so layout has run before subtitle positions are computed from view sizes.
        mBinding.frame.post { observeSubtitleConfig() }

    }

    fun downloadResources() {
        downloadFinished = false
        LogUtil.i(logTag, "开始下载")
        // 收集需要下载的素材地址
        val urlList = ArrayList<String>()
        val pathList = ArrayList<String>()
        // Remote files are cached under <filesDir>/cache/worker/ai, created when missing.
        val path = filesDir.path + "/cache/worker/ai"
        val cacheDir = File(path)
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        // Audio counts as remote when its path starts with http and ends in mp3 or wav; its local
        // file keeps that extension.
        for (audio in draftBean.audioList) {
            if (audio.path?.startsWith("http") == true && audio.path?.length ?: 0 > 0 && (audio.path?.endsWith(
                    "mp3"
                ) == true || audio.path?.endsWith("wav") == true)
            ) {
                // A URL already in the list gets the current time and the list size appended to its hashed name, so
                // each occurrence downloads to its own file. urlList and pathList are always added
                // to in pairs, so index i in one matches index i in the other.
                val fileName: String? = if (!urlList.contains(audio.path)) {
                    EditorUtils.md5Hex(audio.path!!)
                } else {
                    EditorUtils.md5Hex(audio.path!!) + System.currentTimeMillis() + "_" + urlList.size
                }
                pathList.add(if (audio.path?.endsWith("mp3") == true) "$path/$fileName.mp3" else "$path/$fileName.wav")
                urlList.add(audio.path!!)
            }
        }
        if (draftBean.imgList != null) {
            for (image in draftBean.imgList!!) {
                // Images count as remote when the path starts with http and does not end in mp3. A
                // .mp4 URL is stored as .mp4, any other as .jpg.
                if (image.path?.startsWith("http") == true && image.path?.length ?: 0 > 0 && !image.path?.endsWith(
                        "mp3"
                    )!!
                ) {
                    val fileName: String? = if (!urlList.contains(image.path)) {
                        EditorUtils.md5Hex(image.path!!)
                    } else {
                        EditorUtils.md5Hex(image.path!!) + System.currentTimeMillis() + "_" + urlList.size
                    }
                    if (image.path?.endsWith(".mp4") == true) {
                        pathList.add("$path/$fileName.mp4")
                        urlList.add(image.path!!)
                    } else {
                        pathList.add("$path/$fileName.jpg")
                        urlList.add(image.path!!)
                    }
                }
            }
        }
        LogUtil.i(logTag, "urlList size:" + urlList.size)
        LogUtil.d(
            "dkkkk",
            "urlList :" + GsonUtil.toJson(urlList)
        )
        LogUtil.d(
            "dkkkk",
            "pathList :" + GsonUtil.toJson(pathList)
        )

        // No remote paths: the draft already points at local files, so the UI is built right away.
        if (urlList.isEmpty()) {
            //如果缓存文件存在,则直接使用
            LogUtil.i(logTag, "缓存数据存在，直接使用")
            runOnUiThread {
                initUI()
            }
        } else {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.setText("资源下载中")
            loadingDialog?.show()
            // onDownloadState shows progress, rewrites draft paths to the local copies on success
            // and builds the UI, or closes the screen on error.
            mViewModel.downloadImage(urlList, pathList).observe(this) {
                onDownloadState(this, pathList, urlList, it)
            }
        }
    }

    /**
     * 初始化模糊设置
     */
    fun initBlurSetting() {
        blurSettingUI.show()
        // Mode and parameter changes from the panel go to videoPlayUI; the visibility toggle
        // refreshes the preview and records a snapshot.
        blurSettingUI.onModeChanged = { onBlurValueChanged(this, it) }
        blurSettingUI.onValueChanged = { first, second, third -> onBlurParamsChanged(this, first, second, third) }
        blurSettingUI.onVisibilityChanged = { onToggleChanged(it) }
        blurSettingUI.onCancel = { onVideoBlurChanged() }
        blurSettingUI.onCancel = { closeVideoPlayUI() }
        // The first time the panel opens, mode defaults to 2; blur is then shown on the timeline
        // in the stored mode.
        if (videoPlayUI.mode == null) {
            videoPlayUI.mode = 2
        }
        videoPlayUI.showBlur(mTimeline, videoPlayUI.mode!!)
    }

    /**
     * 准备导出
     */
    fun prepareExport() {
        // Deletes the draft row and the view model's cached data on the IO scheduler;
        // DeleteObserver gets the result on the main thread along with a LoadingDialog that is
        // created but not shown here.
        val loading = LoadingDialog(this)
        val o = Observable.create<Boolean> { clearCacheAndNotify(this, it) }
        o.compose(ObservableSchedulers.ioToMain())
            .subscribe(DeleteObserver(loading, this))
    }

    /**
     * 更新撤销/重做图标
     */
    fun updateUndoRedoIcons() {
        if (redoStack.isEmpty()) {
            mBinding.imgCancelNext.setImageResource(R.mipmap.icon_cancel_next_2)
        } else {
            mBinding.imgCancelNext.setImageResource(R.mipmap.icon_cancel_next_1)
        }
        // Undo is active only with two or more snapshots, matching onUndoClick; redo whenever
        // redoStack is non-empty.
        if (undoStack.size < 2) {
            mBinding.imgCancelPre.setImageResource(R.mipmap.icon_cancel_pre_2)
        } else {
            mBinding.imgCancelPre.setImageResource(R.mipmap.icon_cancel_pre_1)
        }
    }

    /**
     * 构建时间轴
     */
    fun buildTimeline() {
        if (!::mTimeline.isInitialized) return
        if (!::draftBean.isInitialized) return
        // Every rebuild counts as an unsaved change for the finish prompt and refreshes the undo
        // and redo icons.
        needSaveDraft = true
        updateUndoRedoIcons()
        // Captions, timeline effects and clips are removed first, so each rebuild starts from an
        // empty track and reflects only the adapters' current data.
        removeAllCaptions()

        val videoTrack = mTimeline.getVideoTrackByIndex(0)
        if (videoTrack == null) {
            return
        } else {
            removeAllVideoFx()
            videoTrack.removeAllClips()

            if (nsvSteamViewModel.videoTrack != null) {
                nsvSteamViewModel.videoTrack!!.removeAllClips()
            }

            // A cover path makes the view model append a cover and sets hasCover, which shifts
            // effect start times by 10 000 µs.
            if (draftBean.coverPath != null && draftBean.coverPath!!.isNotEmpty()) {
                hasCover = true
                nsvSteamViewModel.appendCover(draftBean.coverPath)
            }

            if (draftBean.generateType == VideoType.TYPE_MONTAGE.value) {

                // Montage drafts: the view model builds the track over the draft length in µs
                // (15.5 s gives 15 500 000) and the callback adds clips; the bottom menu is
                // rebuilt for this type. Other drafts get their clips added directly.
                nsvSteamViewModel.appendVideoTrack(draftBean, (draftBean.during * 1000 * 1000L).toLong()) {
                    onVideoTrackReady(this, videoTrack)
                }
                bottomAdapter = BottomMenuAdapter(
                    this,
                    mViewModel.bottomMenuList(
                        draftBean.generateType
                    )
                ) { onEditOptionSelected(this, it) }
                mBinding.rvBottomMenu.adapter = bottomAdapter

            } else {

                addVideoClips(videoTrack)
                hasVideoTrack = true
            }

            // Video track volume is set to zero on both channels; audible sound comes from the
            // audio tracks.
            videoTrack.setVolumeGain(0f, 0f)
        }

    }

    /**
     * 更新字幕可见性
     */
    fun updateSubtitleVisibility() {
        subtitleUI.updateCaption(currentCaption)

        val currentPos =
            mStreamingContext.getTimelineCurrentPosition(mTimeline)

        // The draw rect is visible only while the playhead lies within the caption's in and out
        // points, both inclusive; without a caption it is hidden. Positions are timeline
        // microseconds.
        val isVisible = currentCaption?.let { caption ->
            currentPos >= caption.inPoint &&
                    currentPos <= caption.outPoint
        } ?: false

        setDrawRectVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    /**
     * 同步适配器时间
     */
    fun syncAdapterTime() {
        srtAdapter.currentTime = currentPosition
        imgAdapter.playheadTime = currentPosition
    }

    /**
     * 开始播放
     */
    fun startPlayback() {
        // Nothing plays until clips are on the track and the timeline exists.
        if (!hasVideoTrack) return
        if (!::mTimeline.isInitialized) return
        showBottomMenu()

        if (srtAdapter.selectedIndex != -1) {
            srtAdapter.selectedIndex = -1
            srtAdapter.notifyDataSetChanged()
        }

        if (imgAdapter.selectedIndex != -1) {
            imgAdapter.scratchIndex = -1
            imgAdapter.selectedIndex = -1
            imgAdapter.notifyDataSetChanged()
        }

        pausePlayback()

        // Preview-playing mode: the timeline is not started; only the subtitle timeline touch is
        // cancelled and subtitle editing is flagged.
        if (isPreviewPlaying) {
            val rvStrtimeline = mBinding.rvStrtimeline
            try {
                if (hasPendingDraft) {
                    // 向时间轴发送 ACTION_CANCEL 事件
                    rvStrtimeline.dispatchTouchEvent(
                        MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, 0f, 0f, 0
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace() // 打印异常，以便调试
            }
            isSubtitleEditing = true
            return
        }

        // isPlaying and the pause icon are set before the call, so onPause and togglePlayback see
        // the playing state.
        isPlaying = true
        mBinding.ivPlay.setImageResource(R.mipmap.icon_pause)
        hasChanges = true

        // currentPosition is in ms and playback takes µs, so 2500 ms starts at 2 500 000; negative
        // values clamp to 0. endTime holds this start point.
        val endTime = (currentPosition * 1000)

        mStreamingContext.playbackTimeline(
            mTimeline,
            max(0L, endTime),
            -1,
            NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE,
            false,
            0
        )
    }

    /**
     * 暂停播放
     */
    fun pausePlayback() {
        isPlaying = false
        mBinding.ivPlay.setImageResource(R.mipmap.icon_play)
        mStreamingContext.pausePlayback()

        hasChanges = false
    }

    /**
     * 显示底部菜单
     */
    fun showBottomMenu() {
        toggleSrtPanel(false)
        bottomMenuUI.setBottomState(MenuAction.BottomMenu)
        mBinding.linearTitleBtn.visibility = View.GONE
    }


    fun seekTimeline(currentTimeStamp: Long) {
        // Both branches seek with the same flag value; only the preview scale differs.
        if(AppConfig.getInstance().currentSize == requestCode){
            mStreamingContext.seekTimeline(
                mTimeline,
                currentTimeStamp,
                NvsRational(1, 2),
                258
            )
        }else {
            mStreamingContext.seekTimeline(
                mTimeline, currentTimeStamp,
                NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE,
                258
            )
        }

    }

    fun closeVideoPlayUI() {
        videoPlayUI.hide(true)
        videoPlayUI.blurConfig
        // Hides the blur panel and records a snapshot (with draft save) but no edit-history entry.
        pushHistory(false)
    }

    fun onSubtitleDataLoaded(data: StateData<*>) {
        // Only SUCCESS is handled; loading or error states leave the caption positions as they
        // were.
        if (data.status == StateData.DataStatus.SUCCESS) {
            val config = data.data as SubtitleConfigBean?
            if (config == null) {
                // 没有保存的配置时按画面比例计算字幕位置
                val width = subtitleUI.drawRectContainer.width
                val measuredHeight = subtitleUI.drawRectContainer.measuredHeight
                LogUtil.i("SubtitleUI", "drawRectContainer width:$width height:$measuredHeight")
                // Text height is the subtitle caption's font size, or 100 dp converted to pixels
                // when there is no caption yet.
                val textHeight = subtitleUI.subtitleCaption?.fontSize?.toInt() ?: SizeUtils.dp2px(100.0f)
                LogUtil.i("SubtitleUI", "textHeight:$textHeight")
                // Square preview: offset = half height minus half text height; portrait: half
                // height minus 0.4 text height; landscape: half height. Example with 900 px height
                // and 60 px text: 420, 426 and 450.
                if (width == measuredHeight) {
                    subtitleUI.captionOffsetY = (measuredHeight * 0.5f - textHeight * 0.5).toFloat()
                } else if (width < measuredHeight) {
                    subtitleUI.captionOffsetY = (measuredHeight * 0.5f - textHeight * 0.4).toFloat()
                } else {
                    subtitleUI.captionOffsetY = measuredHeight * 0.5f
                }
                // Title sits at +offset and subtitle at -offset, mirrored around the centre. Both
                // are saved, so later loads take the stored-config branch.
                val headPoint = PointF(0.0f, subtitleUI.captionOffsetY)
                val subtitlePoint = PointF(0.0f, -subtitleUI.captionOffsetY)
                LogUtil.i("SubtitleUI", "pointF:$subtitlePoint")
                val subtitlePosition = ScaleAndRotateBean(subtitlePoint)
                subtitleUI.subtitleProps = subtitlePosition
                val headPosition = ScaleAndRotateBean(headPoint)
                subtitleUI.titleProps = headPosition
                nsvSteamViewModel.saveSubtitleConfig(subtitlePosition, headPosition)
            } else {
                subtitleUI.subtitleProps = config.subtitle
                subtitleUI.titleProps = config.head
            }

            // 计算预览窗口四个角的坐标
            val liveWidth = subtitleUI.liveWindow.width
            // Corner list in order top-left, bottom-left, bottom-right, top-right, in live-window
            // pixels; left doubles as the top coordinate since both are 0.
            val liveHeight = subtitleUI.liveWindow.height
            LogUtil.e("SubtitleUI", "Four angular coordinates of the liveWindow:  0  $liveWidth  0  $liveHeight")
            val left = 0.toFloat()
            val right = liveWidth.toFloat()
            val bottom = liveHeight.toFloat()
            val corners = ArrayList<PointF>()
            corners.add(PointF(left, left))
            corners.add(PointF(left, bottom))
            corners.add(PointF(right, bottom))
            corners.add(PointF(right, left))
            subtitleUI.liveWindowBounds = corners

            // 标题放到算好的位置
            addTitleCaption()

            // The title caption is placed first, then subtitles are rebuilt and the frame redrawn
            // at currentPosition.
            updateUndoRedoIcons()
            // 更新字幕
            updateSubtitle(true)
            seekTo(currentPosition)
        }
    }

    fun onImageRedrawResult(i: Int, b: ReDrawBean) {
        val path = b.path
        // Results without a path are ignored. i is a clipList index and indices outside the list
        // are skipped. The error flag is always copied, the prompt only when non-empty.
        if (path == null || path.isEmpty()) {
            return
        }

        val index = i
        val drawPrompt = b.prompt
        val isError = b.error

        if (index >= 0 && index < imgAdapter.clipList.size) {
            val clip = imgAdapter.clipList[index]
            clip.path = path
            clip.error = isError

            // 更新提示词
            if (drawPrompt != null && drawPrompt.isNotEmpty()) {
                clip.prompt = drawPrompt
            }

            // 通知适配器更新
            imgAdapter.notifyItemChanged(index + 1)
        }
    }

    fun setPlaybackCallbacks() {
        if (!::mTimeline.isInitialized) return
        // Both callbacks are set on the shared streaming context; Callback2 delivers playback
        // positions to onPlaybackPosition.
        mStreamingContext.setPlaybackCallback2 { timeline, position ->
            onPlaybackPosition(this, timeline, position)
        }
        mStreamingContext.setPlaybackCallback(PlaybackListener(this))
    }

    /**
     * 重置音轨轨道
     *
     * 清除背景音乐轨道上的剪辑并移除该轨道，再重新添加一条音频轨道
     */
    fun resetBgmTrack() {
        if (!::bgmAudioTrack.isInitialized) {
            return
        }
        LogUtil.i(logTag, "清除音乐")
        try {
            bgmAudioTrack.removeAllClips()
            mTimeline.removeAudioTrack(bgmAudioTrack.index)//移除音频轨道
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A new track is appended even if the removal threw, so bgmAudioTrack always refers to
        // a track on mTimeline.
        bgmAudioTrack = mTimeline.appendAudioTrack()
    }

    fun scrollImgTimelineTo(index: Int) {
        with(mBinding) {
            // centerOffsetX and centerOffsetY are static on CenterLayoutManager, shared with the
            // subtitle timeline's scrolls, and get the old and new positions before scrolling.
            CenterLayoutManager.centerOffsetX = imgAdapter.scratchIndex
            CenterLayoutManager.centerOffsetY = index
            imgLayoutManager.smoothScrollToPosition(rvImgtimeline, RecyclerView.State(), index)

            // 更新选中的位置
            imgAdapter.scratchIndex = index

            // Selection is applied 100 ms after the smooth scroll starts; onImgSelected also
            // returns to the main menu.
            rvImgtimeline.postDelayed({
                onImgSelected(index)
            }, 100L)
        }
    }

    fun scrollSrtTimelineTo(index: Int) {
        with(mBinding) {
            CenterLayoutManager.centerOffsetX = selectedClipIndex
            CenterLayoutManager.centerOffsetY = index
            srtLayoutManager.smoothScrollToPosition(rvStrtimeline, RecyclerView.State(), index)

            // 更新选中的位置
            selectedClipIndex = index

            // Selection, the hasSelection flag and the subtitle menu follow 100 ms after the
            // scroll starts.
            rvStrtimeline.postDelayed({
                LogUtil.i(srtAdapter.tag, "setSelect p:$index")
                srtAdapter.selectedIndex = index
                srtAdapter.hasSelection = true
                srtAdapter.notifyDataSetChanged()
                showSubtitleMenu()
            }, 100L)
        }
    }

    fun onSrtItemRemoved(position: Int) {
        pausePlayback()
        // If the removed position was the selected one, the selection index steps back one before
        // the timeline scrolls to the removed position.
        if (selectedClipIndex == position) {
            selectedClipIndex = position - 1
        }
        mBinding.rvStrtimeline.post { scrollSrtTimelineTo(position) }
    }

    fun resumePlay() {
        startPlayback()
    }

    fun onMusicPopupSelect(index: Int) {
        musicPopup?.dismiss()
        onBgmTabSelected(index)
    }

    fun closePage() {
        finish()
    }

    /**
     * 打开导出   预览
     */
    fun openExportOrPreview(isExport: Boolean) {
        // checkImageDataComplete returns the index of the first clip that blocks output, or -1
        // when all pass.
        val check = mViewModel.checkImageDataComplete(imgAdapter.clipList)
        if (check != -1) {
            //播放及滚动时间线
            ToastUtil.showToast("图片违规，请重绘")
            val clip = imgAdapter.clipList[check]
            // The playhead jumps to the middle of that clip, times in ms: start 4000 and duration
            // 2000 give 5000; the subtitle timeline then scrolls toward 5000 × 0.3 = 1500 px by
            // the difference from lastScrollX.
            currentPosition = clip.start.toLong() + clip.duration / 2
            seekTo(currentPosition)
            updateCurrentTimeText()


            val x = (currentPosition * minZoomScale).roundToInt()
            val dx = x - lastScrollX
            mBinding.rvStrtimeline.scrollBy(dx, 0)

            lastScrollX = x
            syncAdapterTime()

            srtAdapter.clearSelection()

            updateSubtitle(false)
            return
        } else {
            // Export first stops all four timelines from scrolling and pauses playback; both paths
            // save the draft without exit and pass taskId, draftId and the export flag.
            if (isExport) {
                //停止播放
                mBinding.rvImgtimeline.stopScroll()
                mBinding.rvAudiotimeline.stopScroll()
                mBinding.rvStrtimeline.stopScroll()
                mBinding.rvTransitiontimeline.stopScroll()
                if (isPlaying) {
                    pausePlayback()
                }
                //去导出
                val bundle = Bundle()
                saveDraft(false)
                bundle.putString("bundle_key", mViewModel.channelInfo.taskId)
                bundle.putLong("bundle_key2", mViewModel.draftId ?: 0L)
                bundle.putBoolean("bundle_key3", isExport)
                openActivity(VideoExportActivity::class.java, bundle)
            } else {
                val bundle = Bundle()
                bundle.putString("bundle_key", mViewModel.channelInfo.taskId)
                saveDraft(false)
                bundle.putLong("bundle_key2", mViewModel.draftId ?: 0L)
                bundle.putBoolean("bundle_key3", isExport)
                openActivity(VideoPreviewActivity::class.java, bundle)
            }

        }
    }

    fun showAlterPopup() {
        // Cannot be dismissed by tapping outside; confirming runs prepareExport, which deletes
        // this draft.
        XPopup.Builder(this)
            .hasNavigationBar(false)
            .dismissOnTouchOutside(false)
            .asCustom(AlterPopup(this, { prepareExport() }))
            .show()
    }

    /**
     * 移除字幕栏
     *
     */
    fun removeAllCaptions() {
        if (!::mTimeline.isInitialized) return
        // Removes the first caption and recurses until the timeline has none; recursion depth
        // equals the caption count.
        val caption = mTimeline.firstCaption
        if (caption != null) {
            mTimeline.removeCaption(caption)
            removeAllCaptions() // 递归调用，直到所有字幕都被删除
        }
    }

    /**
     * 去字幕界面显示控制
     * @param flag Boolean
     */
    fun toggleSrtPanel(flag: Boolean) {
        LogUtil.i(logTag, "toSrtSelect select:$flag")
        // false hides the draw rect and schedules the edit close; true shows it only when the
        // current caption covers the playhead.
        if (!flag) {
            setDrawRectVisibility(View.GONE)
        } else {
            updateSubtitleVisibility()
        }
    }

    /** Closes the screen without the save-draft prompt of [finish]. */
    fun finishBase() {
        super.finish()
    }

    fun handleBackPress() {
        // After loading, back saves with exit = true. Before the download finishes it closes at
        // once through super.finish, skipping the prompt.
        if (downloadFinished) {
            saveDraft(true)
        } else {
            super.finish()
        }
    }

    // 移除缓存中的所有字幕并清空缓存
    fun removeCachedCaptions() {
        // Every cached subtitle caption is removed from mTimeline and the cache emptied, so the
        // next refresh builds its window from scratch.
        for ((_, caption) in NvsSteamConfigRepository.cache) {
            mTimeline.removeCaption(caption)
        }
        NvsSteamConfigRepository.cache.clear()
    }

    fun applySelectedBgm() {
        val wrapper = EditorUtils.getBgmInfoWrapper()
        // Only a non-null choice replaces bgmInfo; it is stored under cartoonBgmInfo, the key
        // initTimelines reads on the next start, and applied at once.
        if (wrapper != null) {
            bgmInfo = wrapper
            MMKV.defaultMMKV().encode("cartoonBgmInfo", Gson().toJson(wrapper))
            applyBgm()
        }
    }

    fun postProgress(progress: Int) {
        // May be called off the main thread; the dialog update is posted to the UI thread and
        // skipped when no dialog exists.
        runOnUiThread { loadingDialog?.setProgress("$progress%") }
    }

    /**
     * 合并选中的图片
     * @param direction Int 0 与前一张合并，其他与后一张合并
     */
    fun mergeSelectedClip(direction: Int) {
        // A non-null getPreviousClip is the precondition; otherwise a toast asks to select an
        // image.
        if (imgAdapter.getPreviousClip() != null) {
            if (direction == 0) {
                // 与前一张合并
                val list = ArrayList<com.syvavan.clip.module.bean.CartoonImgClip>()
                list.addAll(imgAdapter.clipList)
                imgAdapter.selectClipAtPlayhead()
                // selectedIndex is an adapter position, so selected - 1 is the chosen clip and
                // selected - 2 the one before. Example: A (start 0, 2000 ms) and B (start 2000,
                // 1500 ms) with selected = 2: B gets start 0 and duration 3500 and A is removed.
                val selected = imgAdapter.selectedIndex
                val current = selected - 1
                val previous = selected - 2
                val clip = list[current]
                clip.start = list[previous].start
                val duration = clip.duration
                clip.duration = list[previous].duration + duration
                list[current] = clip
                list.removeAt(previous)
                imgAdapter.clipList.clear()
                imgAdapter.clipList.addAll(list)
                imgAdapter.notifyDataSetChanged()
                buildTimeline()
                pushHistory(true)
                imgAdapter.selectClipAtPlayhead()
                // Scroll listeners are detached while the image timeline resets to 0 and scrolls
                // back to lastScrollX, so this repositioning does not drive the other timelines;
                // both are then reattached.
                mBinding.rvStrtimeline.clearOnScrollListeners()
                mBinding.rvImgtimeline.clearOnScrollListeners()
                mBinding.rvImgtimeline.scrollToPosition(0)
                mBinding.rvImgtimeline.scrollBy(lastScrollX, 0)
                mBinding.rvStrtimeline.addOnScrollListener(scrollListeners[0]!!)
                mBinding.rvImgtimeline.addOnScrollListener(scrollListeners[1]!!)
            } else {
                // 与后一张合并
                val list = ArrayList<com.syvavan.clip.module.bean.CartoonImgClip>()
                list.addAll(imgAdapter.clipList)
                imgAdapter.selectClipAtPlayhead()
                val selected = imgAdapter.selectedIndex
                val current = selected - 1
                // Merging forward: list[selected] is the next clip. The chosen clip takes its end
                // and the summed duration: A (0–2000) with B (2000–3500) and selected = 1 gives A
                // ending at 3500 with duration 3500, and B is removed.
                list[current].end = list[selected].end
                val clip = list[current]
                val duration = list[selected].duration
                clip.duration = list[current].duration + duration
                list.removeAt(selected)
                imgAdapter.clipList.clear()
                imgAdapter.clipList.addAll(list)
                imgAdapter.notifyDataSetChanged()
                buildTimeline()
                pushHistory(true)
            }
        } else {
            ToastUtil.showToast("请选中需要合并的图片")
        }
    }

    fun loadDraft() {
        // A missing or empty draft row cannot be edited; the screen closes through finish.
        if (draftHistory == null || draftHistory!!.draft == null || draftHistory!!.draft!!.isEmpty()) {
            ToastUtil.showToast("数据错误，请退出重试")
            finish()
            return
        }
        // 日志单条长度有限，分段输出
        if (draftHistory!!.draft!!.length > 1000) {
            val n: Int = draftHistory!!.draft!!.length
            var i = 0
            while (i < n) {
                if (i + 1000 < n) Log.i(
                    "dkkkk$i",
                    draftHistory!!.draft!!.substring(i, i + 1000)
                ) else Log.i(
                    "dkkkk$i",
                    draftHistory!!.draft!!.substring(i, draftHistory!!.draft!!.length)
                )
                i += 1000
            }
        } else {
            Log.i("dkkkk", draftHistory!!.draft!!)
        }
        LogUtil.i(logTag, "获取的数据 draftBean----:${draftHistory!!.draft}")
        draftBean = Gson().fromJson(draftHistory!!.draft, CartoonDraft::class.java)
        // Only drafts with both subtitles and images continue. A null image list with subtitles
        // shows a dialog that closes the page and clears cached captions. An empty image list, or
        // no subtitles, deletes the draft through prepareExport after a toast.
        if (draftBean.imgList == null || draftBean.imgList!!.isNotEmpty()) {
            if (draftBean.srtList.isEmpty() || draftBean.imgList == null || draftBean.imgList!!.isEmpty()) {
                if (draftBean.srtList.isNotEmpty()) {
                    ConfirmationDialog(this, "当前无视频数据") { closePage() }.apply {
                        addDismissListener { removeCachedCaptions() }
                        show()
                    }
                } else {
                    ToastUtil.showToast("数据异常，请重建作品")
                    prepareExport()
                }
                return
            }
            // Drafts without voice info get an empty TimbreInfo on the default voice, so the
            // lookups below never see null.
            if (draftBean.timbreInfo == null) {
                draftBean.timbreInfo = TimbreInfo("", "", TimbreBean.default().id, "")
            }
            // cacheMap maps voice id to an already converted audio file: the original audio under
            // the default id and the current voice's file under its id.
            if (!draftBean.timbreInfo?.originalAudioPath.isNullOrEmpty()) {
                cacheMap[TimbreBean.default().id] =
                    draftBean.timbreInfo?.originalAudioPath!!
            }
            currentTimbreId =
                draftBean.timbreInfo?.currentTimbreId ?: TimbreBean.default().id
            draftBean.timbreInfo?.currentTimbrePath?.let {
                cacheMap[currentTimbreId] = it
            }
            // Auto drafts first re-fetch failed images and onResourceState starts
            // downloadResources on success; other drafts go straight to downloadResources.
            if (draftBean.isAuto) {
                mViewModel.downloadFailImg(
                    draftBean,
                    draftBean.imgList
                ).observe(this, { onResourceState(it) })
            } else {
                LogUtil.i(logTag, "使用缓存数据")
                downloadResources()
            }
        } else {
            ToastUtil.showToast("数据异常，请重建作品")
            prepareExport()
        }
    }


    fun saveDraft(exit: Boolean) {
        Observable.create<Boolean> {
            // The saved draft is rebuilt from the adapters' items and clips and the screen's
            // state, not from draftBean's lists; effectList and the watermark config are fresh
            // empty values and isNewDraft is true.
            draftHistory!!.draft = Gson().toJson(
                CartoonDraft(
                    srtAdapter.getItems(),
                    imgAdapter.getClips(),
                    "",
                    draftBean.during,
                    draftBean.isCloseSrt,
                    draftBean.coverPath,
                    currentFilter,
                    playbackSpeed,
                    draftBean.isAuto,
                    draftBean.modelId ?: "",
                    taskId = draftBean.taskId,
                    isComplete = draftBean.isComplete ?: false,
                    effectList = ArrayList(),
                    canvasWidth = canvasWidth,
                    canvasHeight = canvasHeight,
                    ratioInfo = draftBean.ratioInfo,
                    isManual = draftBean.isManual,
                    isNewDraft = true,
                    imageQualityId = draftBean.imageQualityId,
                    drawnType = draftBean.drawnType,
                    timbreInfo = draftBean.timbreInfo,
                    textWaterMarkConfig = TextWaterMarkConfig(),
                    titleEffectConfig = draftBean.titleEffectConfig,
                    audioList = draftBean.audioList,
                    generateType = draftBean.generateType
                )
            )
            draftHistory!!.updatedAt = System.currentTimeMillis()
            // 在事务中更新数据库里的草稿记录
            val draftDao = CartoonDraftRepository.getInstance().database.getFileDao()
            // The update runs in a Room transaction on the IO thread; without
            // setTransactionSuccessful, endTransaction in finally rolls it back when handle
            // throws.
            draftDao.__db.assertNotSuspendingTransaction()
            draftDao.__db.beginTransaction()
            try {
                draftDao.updateAdapter.handle(draftHistory)
                draftDao.__db.setTransactionSuccessful()
            } finally {
                draftDao.__db.endTransaction()
            }
            // SaveObserver receives true on the main thread together with the exit flag.
            it.onNext(true)
        }
            .compose(ObservableSchedulers.ioToMain())
            .subscribe(SaveObserver(this, exit))
    }


    fun onToggleChanged(enabled: Boolean) {
        // Visibility toggle from the blur panel: refresh the preview, then record a snapshot
        // without an edit-history entry.
        videoPlayUI.refresh(true)
        val blurConfig = videoPlayUI.blurConfig
        pushHistory(false)
    }

    fun onVideoTrackReady(track: NvsVideoTrack) {
        // Retry target of the companion onVideoTrackReady: re-adds clips once and marks the track
        // ready whatever addVideoClips returns.
        removeAllVideoFx()
        addVideoClips(track)
        seekTo(currentPosition)
        hasVideoTrack = true
    }


    fun updateSubtitle(pause: Boolean) {
        // With a cover at the start, positions under 10 ms remove all cached subtitle captions and
        // skip the rest.
        if (hasCover) {
            if (currentPosition < 10) {
                removeCachedCaptions()
                return
            }
        }
        // A different subtitle index rebuilds the caption window and remembers the index; pause =
        // true forces a rebuild from an empty cache even within the same subtitle. A null index
        // changes nothing.
        val index = srtAdapter.findItemIndex(currentPosition)
        if (index != null && currentSrtIndex != index) {
            refreshSrtCaptions()
            currentSrtIndex = index
        }
        if (pause && index != null) {
            removeCachedCaptions()
            refreshSrtCaptions()
        }
    }

    /**
     * 添加预览字幕
     */
    fun addTitleCaption() {
        if (!::mTimeline.isInitialized) return
        // The old title caption is removed first, so at most one exists; with empty title text
        // none is created.
        if (titleCaption != null) {
            mTimeline.removeCaption(titleCaption)
        }
        titleCaption = null
        if (currentFilter.isNotEmpty()) {
            val draftId = mViewModel.draftId ?: 0L
            // 读取缓存的标题样式，没有则使用默认样式
            val configJson = MmkvStore.readMmkvString(
                SrtConfig::class.java,
                "clazz",
                StringUtils.concat("cartoonTitleConfig_", draftId, "key")
            )
            val titleConfig =
                (if (configJson == null) null else GsonUtil.fromJson(configJson, SrtConfig::class.java) as SrtConfig?)
                    ?: SrtConfig.titleDefault()
            // The caption uses the saved title style, the draft's title effect and subtitleUI's
            // title position; hasCover is passed along.
            titleCaption = CaptionFactory(CaptionFactoryBuilder())
                .createCaption(
                    mTimeline,
                    currentFilter,
                    titleConfig,
                    draftBean.titleEffectConfig, subtitleUI.titleProps, hasCover
                )
            subtitleUI.recordTitlePosition(titleCaption)
        }
    }


    fun onImgSelected(position: Int) {
        // Marks the clip selected, shows its handles and stamps the touch time before returning to
        // the main menu.
        imgAdapter.apply {
            selectedIndex = position
            handlesHidden = false
            lastTouchTime = System.currentTimeMillis()
            notifyDataSetChanged()
        }
        showBottomMenu()
    }


    fun setDrawRectVisibility(i: Int) {
        if (i == View.GONE) {
            // Hiding also schedules subtitleUI.closeEditTask 50 ms later on the main thread.
            Global.getMainThreadHandler().postDelayed(subtitleUI.closeEditTask, 50)
        }
        mBinding.drawRect.visibility = i
    }

    // SrtConfig来自底部弹窗的翻译配置
    fun applyTitleStyle(srtConfig: SrtConfig, isSave: Boolean) {
        // The snapshot is taken before the new style is applied and saved below.
        if (isSave) {
            pushHistory(true)
            Log.d("dkkkk", "adjustTitle")
        }
        // 获取canvas大小
        val canvasSize: ViewGroup.LayoutParams =
            mBinding.frame.layoutParams
        val screenWidth = ScreenUtil.getScreenWidth(this)
        val dp46 = ScreenUtil.dpToPx(this, 46f)
        val screenHeight = canvasSize.height

        // Without a title caption nothing is changed or saved.
        val caption = titleCaption ?: return

        MessageUtils.showMessage("builder")

        val canvasW = canvasWidth
        val canvasH = canvasHeight

        val titleData: FilterConfig? = draftBean.titleEffectConfig

        // 字体文件路径：优先取配置字体的本地路径，否则取默认字体的本地路径
        val url = srtConfig.fontInfo?.url
        val fontPath: String?
        if (!url.isNullOrEmpty()) {
            val rawPath = MmkvStore.readMmkvString(String::class.java, "clazz", "fontLocalPath_$url")
            fontPath = if (rawPath == null) null else GsonUtil.fromJson(rawPath, String::class.java)
        } else {
            val rawFontInfo = KeyValueReader.readString(
                "defaultFontInfo", "key", FontInfo::class.java, "clazz", "defaultFontInfo"
            )
            val defaultFontInfo: FontInfo? =
                if (rawFontInfo == null) null else GsonUtil.fromJson(rawFontInfo, FontInfo::class.java)
            val defaultUrl = defaultFontInfo?.url ?: ""
            val rawPath = MmkvStore.readMmkvString(String::class.java, "clazz", "fontLocalPath_$defaultUrl")
            fontPath = (if (rawPath == null) null else GsonUtil.fromJson(rawPath, String::class.java))
                ?: ColorResources.defaultFontPath
        }

        val defaultFontSize = 30 // 默认fontSize
        val fontSizeRatio = 0.01f // fontSize 差值乘以倍率就是 scaleX
        val oldFontSize = caption.fontSize
        val scaleXY = caption.scaleX
        // hasChangeFontSize is true when the caption's size already equals the config size, that
        // is, when the size is not changing.
        val hasChangeFontSize = (oldFontSize == srtConfig.fontSize.toFloat())

        // 字体
        if (caption.fontFilePath != fontPath) {
            caption.setFontByFilePath(fontPath)
        }

        // 透明度
        caption.opacity = srtConfig.alpha
        // 描边宽度
        caption.outlineWidth = 14f
        // 设置字体加粗, 根据字体粗细接口返回值，来选择是否同时设置粗体。
        caption.setBold(false)
        // 字重设为66
        caption.weight = 66
        // 水平居中
        caption.textAlignment = 1

        // 描边:描边颜色不透明，描边宽度生效：最大宽度为 16。
        if (srtConfig.borderColor != null
            && caption.outlineColor != CaptionFactory.toNvsColor(srtConfig.borderColor)
        ) {
            caption.drawOutline = true
            caption.outlineColor = CaptionFactory.toNvsColor(srtConfig.borderColor)
            // The border applies only when its colour differs; width is borderWidth × 2, so the
            // default 4 gives 8. Otherwise the outline width stays at the 14 set above.
            caption.outlineWidth = (srtConfig.borderWidth ?: 4) * 2f
        }
        // 背景
        if (srtConfig.backgroundColor != null
            && caption.backgroundColor != (CaptionFactory.toNvsColor(srtConfig.backgroundColor))
        ) {
            caption.backgroundColor = CaptionFactory.toNvsColor(srtConfig.backgroundColor)
            // 背景圆角 半径
            caption.backgroundRadius = 0F
        }
        // 阴影颜色
        if (srtConfig.shadowColor?.isNotEmpty() == true
            && srtConfig.shadowOffset != null
            // 颜色不一样才更新，因为好像阴影颜色不透明时会有黑色描边出现
            && (caption.shadowColor != CaptionFactory.toNvsColor(srtConfig.shadowColor))
            // 偏移坐标不一样才更新阴影，会导致闪烁
            && (caption.shadowOffset != srtConfig.shadowOffset)
        ) {
            // 阴影颜色
            caption.shadowColor = CaptionFactory.toNvsColor(srtConfig.shadowColor)
            // 阴影偏移
            caption.shadowOffset = srtConfig.shadowOffset
        }
        // 字体颜色
        if (caption.textColor != CaptionFactory.toNvsColor(srtConfig.color)) {
            caption.textColor = CaptionFactory.toNvsColor(srtConfig.color)
        }
        // 字号
        if (caption.fontSize != srtConfig.fontSize.toFloat()) {
            caption.fontSize = srtConfig.fontSize.toFloat()
        }
        // 注册标题效果让scaleX作为动画，不要直接设置
        if (titleData != null && hasChangeFontSize == false) {
            // With a title effect and a changing size, scale follows the size: (size − 30) × 0.01
            // + 0.5, so 40 gives 0.6 and 30 gives 0.5.
            val scaleValue =
                (srtConfig.fontSize - defaultFontSize) * fontSizeRatio + 0.5f
            caption.scaleX = scaleValue * 1
            caption.scaleY = scaleValue * 1
        }
        // 同先换行处理
        val hasNewLine = false
        // hasNewLine is false, so text is rewrapped only when the size changes and there is no
        // title effect. Wrap width is the canvas width when centred horizontally, else canvas
        // width minus position.x.
        if (hasNewLine == true || (hasChangeFontSize == false && titleData == null)) {
            // 清除已存在的字幕换行
            val textString = caption.text.replace("\n", "")
            // 去除已存在的换行后，计算新的换行处理
            val c = canvasW - srtConfig.position.x
            val v = if (srtConfig.position.isMidX) {
                canvasW.toFloat()
            } else {
                c * 1f
            }
            val finalTextWithNewlines = EditorUtils.wrapCaptionText(caption, v, textString)
            caption.text = finalTextWithNewlines
        }

        // 添加到视频画面的自由位置 ，要在调换行，字号，缩放后计算画面高度
        val captionVertices = caption.getCaptionBoundingVertices(0)
        if (captionVertices != null && captionVertices.size >= 4) {
            val position: SrtPosition = srtConfig.position
            // 初始坐标为居中
            // 坐标是字幕画面底部中心点
            val firstPoint = captionVertices[0] // 左下角
            val thirdPoint = captionVertices[2] // 右上角
            val subW = thirdPoint.x - firstPoint.x  //字幕最上的一行的宽度
            val subH = thirdPoint.y - firstPoint.y  // 整个字幕的高度，字幕框
            // Offsets from the canvas centre to the configured point. Canvas 1440 × 1080, position
            // (200, 300), caption 400 × 100: midX = 720 − 400 = 320, midY = 540 − 250 = 290, so
            // the free case translates by (−320, 290).
            val midX = (canvasW / 2 - (position.x + subW / 2f))
            val midY = (canvasH / 2 - (position.y - subH / 2))
            val preCTran = caption.captionTranslation
            // Type 1 resets the caption to the centre. Otherwise a caption judged too wide (x / 2
            // + width ≥ canvas width) gets its old scale back and keeps its translation; the rest
            // is reset and then moved only on the axes that are not centred.
            if (position.type == 1) {
                caption.translateCaption(PointF(-preCTran.x, -preCTran.y))
                caption.translateCaption(PointF(0f, 0f))
            } else {
                val overWidth = position.x / 2f + subW >= canvasW // 超出屏幕
                if (overWidth) {
                    caption.scaleX = scaleXY
                    caption.scaleY = scaleXY
                } else {
                    caption.translateCaption(PointF(-preCTran.x, -preCTran.y))
                    if (position.isMidX && position.isMidY) {
                        caption.translateCaption(PointF(0f, 0f))
                    } else if (position.isMidX) {
                        caption.translateCaption(PointF(0f, midY))
                    } else if (position.isMidY) {
                        caption.translateCaption(PointF(-midX, 0f))
                    } else {
                        caption.translateCaption(PointF(-midX, midY))
                    }
                }
            }
        }

        // Redraws at the playhead so the restyled title appears even while paused.
        seekTo(currentPosition)

        // 保存标题配置
        val key = mViewModel.draftId ?: 0L
        val finalKey =
            SrtConfigKeys.buildConfigKey(srtConfig, "data", "cartoonTitleConfig_", key)
        // The config is stored under a key built by SrtConfigKeys from the prefix
        // cartoonTitleConfig_ and the draft id.
        SrtConfigStore2.saveSrtConfig(
            srtConfig,
            SrtConfigStore.openDefaultStore(finalKey, "key", srtConfig, "any"),
            finalKey
        )
        subtitleUI.updateCaption(titleCaption)
        subtitleUI.recordTitlePosition(titleCaption)
    }

    fun onWorksInfoLoaded(resp: WorksInfoResp?): Unit {
        LogUtil.i(logTag, "跳转重绘界面：$resp")
        return Unit
    }

    fun onLoadWorksEvent(flag: Boolean?): Unit {
        loadWorks()
        return Unit
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onExportConfirm(confirmed: Boolean): Unit {
        if (confirmed) {
            openExportOrPreview(true)
        }
        return Unit
    }

    fun onDialogDismiss(dialog: DialogInterface) {
        finish()
    }

    fun onResourceState(data: StateData<*>): Unit {
        if (data.isSuccess) {
            downloadResources()
        }
        return Unit
    }

    fun onImgTimelineItemSelected(position: Int): Unit {
        pausePlayback()
        // Playback stops, then the scroll to the chosen clip is posted to run after the current
        // layout pass.
        mBinding.rvImgtimeline.post { scrollImgTimelineTo(position) }
        return Unit
    }

    // 按草稿 id 查询草稿并发送给下游
    fun loadDraftWrapper(emitter: ObservableEmitter<CartoonDraftWrapper>) {
        val repository = CartoonDraftRepository.getInstance()
        val draftId = mViewModel.draftId ?: 0L
        val dao: CartoonDraftDao = repository.database.getFileDao()
        // Room query with the draft id bound to its single parameter; cursor and query are
        // released in finally even if a column is missing.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM cartoondraftwrapper where id=?", 1)
        query.bindLong(1, draftId)
        dao.__db.assertNotSuspendingTransaction()
        val db: RoomDatabase = dao.__db
        var wrapper: CartoonDraftWrapper? = null
        val cursor: Cursor = query(db, query, false, null)
        try {
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val typeIndex = getColumnIndexOrThrow(cursor, "type")
            val draftIndex = getColumnIndexOrThrow(cursor, "draft")
            val createdAtIndex = getColumnIndexOrThrow(cursor, "createdAt")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val extInfoIndex = getColumnIndexOrThrow(cursor, "extInfo")
            val taskIdIndex = getColumnIndexOrThrow(cursor, "taskId")
            val displayIdIndex = getColumnIndexOrThrow(cursor, "displayId")
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            // Only the first row is read. No row leaves wrapper null and the !! below throws
            // inside the Observable, which becomes an error for the subscriber.
            if (cursor.moveToFirst()) {
                val title = if (cursor.isNull(titleIndex)) null else cursor.getString(titleIndex)
                val type = cursor.getInt(typeIndex)
                val draft = if (cursor.isNull(draftIndex)) null else cursor.getString(draftIndex)
                val createdAt = cursor.getLong(createdAtIndex)
                val updatedAt = cursor.getLong(updatedAtIndex)
                val extInfo = if (cursor.isNull(extInfoIndex)) null else cursor.getString(extInfoIndex)
                val taskId = if (cursor.isNull(taskIdIndex)) null else cursor.getString(taskIdIndex)
                val displayId = if (cursor.isNull(displayIdIndex)) null else cursor.getString(displayIdIndex)
                val found = CartoonDraftWrapper(title, type, draft, createdAt, updatedAt, extInfo, taskId, displayId ?: "")
                // The id column value goes into syncedAt; nullable text columns stay null, except
                // displayId, which defaults to an empty string.
                found.syncedAt = cursor.getLong(idIndex)
                wrapper = found
            }
        } finally {
            cursor.close()
            query.release()
        }
        emitter.onNext(wrapper!!)
    }

    fun onShowAlterPopupEvent(): Unit {
        showAlterPopup()
        return Unit
    }

    /**
     * 递归移除时间线上的所有视频特效
     */
    fun removeAllVideoFx() {
        if (!::mTimeline.isInitialized) {
            return
        }
        // Removes the first timeline effect and recurses until none remain, like
        // removeAllCaptions.
        val videoFx: NvsTimelineVideoFx? = mTimeline.firstTimelineVideoFx
        if (videoFx != null) {
            mTimeline.removeTimelineVideoFx(videoFx)
            removeAllVideoFx()
        }
    }

    fun onVideoBlurChanged(): Unit {
        // Reapplies the current blur config to the timeline and records a snapshot without an
        // edit-history entry.
        videoPlayUI.applyBlurConfig(videoPlayUI.blurConfig)
        val blurConfig: VideoBlurConfig? = videoPlayUI.blurConfig
        pushHistory(false)
        return Unit
    }

    fun onHistoryReset(): Unit {
        // Clears both stacks and records the current state as the only snapshot, with an
        // edit-history entry; the undo icon goes inactive.
        undoStack.clear()
        redoStack.clear()
        pushHistory(true)
        return Unit
    }


    /**
     * 跳转到指定时间位置（毫秒）
     */
    fun seekTo(timestamp: Long) {
        if (!::mTimeline.isInitialized) {
            return
        }
        // Milliseconds are scaled to microseconds before seeking: 2500 ms seeks to 2 500 000 µs.
        mStreamingContext.seekTimeline(
            mTimeline,
            timestamp * 1000,
            1,
            2
        )
    }

    fun onBgmTabSelected(tabIndex: Int) {
        // Only tab 0 opens the music dialog, pre-filled from the cached choice; other tabs do
        // nothing.
        if (tabIndex == 0) {
            pausePlayback()

            // 读取缓存的背景音乐信息
            val bgmJson = KeyValueReader.readString(
                "cartoonBgmInfo", "key", BgmInfoWrapper::class.java, "clazz", "cartoonBgmInfo"
            )
            val bgmInfo = if (bgmJson == null) null else GsonUtil.fromJson(bgmJson, BgmInfoWrapper::class.java)
            EditorUtils.showMusicDialog(this, bgmInfo) {
                applySelectedBgm()
            }
        }
    }

    // 返回所有滤镜、特效、边框是否都应用成功
    fun addVideoClips(videoTrack: NvsVideoTrack): Boolean {
        // map collects track clip index → scene value for transitions; they are applied only after
        // every clip is on the track.
        val map= HashMap<Int, Int>()
        val imgList = imgAdapter.clipList
        var isApply = true
        // 上一个片段是否使用了场景背景
        var lastUseColorBg = false
        if (draftBean.generateType != VideoType.TYPE_MONTAGE.value){
            for (i in imgList.indices){
                try {
                    val clip = imgList[i]
                    // Scene 0 means no scene; EditorUtils.checkClipGap runs for scene clips with
                    // the previous clip's scene state.
                    val isUseColorBg = clip.scene != 0
                    if (isUseColorBg){
                        EditorUtils.checkClipGap(lastUseColorBg, i, imgList)
                    }

                    val isImg = clip.type == 0

                    //用户添加的图片
                    if (isImg){
                        if (clip.effect == -1) {
                            // Plain image: times are ms, so start 1500 and end 4000 place a 2 500
                            // 000 µs clip at 1 500 000 µs. Motion animation is turned off.
                            val start = (clip.start * 1000).toLong()
                            val duration = (clip.end * 1000).toLong() - (clip.start * 1000).toLong()


                            // The path falls back to failPath; with both empty the exception is
                            // caught below, the clip is skipped and lastUseColorBg keeps its old
                            // value.
                            var blackImgPath = clip.path
                            if (blackImgPath.isNullOrEmpty()){
                                blackImgPath = clip.failPath
                            }
                            // 图片路径和失败路径都为空
                            if (blackImgPath.isNullOrEmpty()){
                                throw UninitializedPropertyAccessException("lateinit property blackImgPath has not been initialized")
                            }

                            val placeholderVideoClip =
                                videoTrack.addClip(blackImgPath, start, 0, duration)
                            placeholderVideoClip.setImageMotionAnimationEnabled(false)
                            // cartoonBgType is read from default MMKV; value 1 fills the frame and
                            // blurs the background with radius 64.
                            val json = MMKV.defaultMMKV()
                                .decodeString("cartoonBgType")
                            var int = json?.let { Gson().fromJson(it, Int::class.java) } ?: 0

                            if (int == 1) {
                                // 开启背景模糊效果
                                placeholderVideoClip.enablePropertyVideoFx(true)
                                placeholderVideoClip.propertyVideoFx
                                    ?.setMenuVal("Fill Mode", "Fill")
                                placeholderVideoClip.propertyVideoFx
                                    ?.setFloatVal("Background Blur Radius", 64.0)
                            }

                            if (isUseColorBg) {
                                // The clip just added is last on the track, so clipCount − 1 is
                                // its index.
                                map[videoTrack.clipCount - 1] = clip.scene
                            }
                        } else {
                            // 用户自己修改了效果(图片)
                            val newClip = clip.copy()

                            // Effect clip: a copy gets the resolved path, or video_bg.jpg under
                            // cache/video/cache when both paths are empty, so the adapter's clip
                            // keeps its own paths. CartoonEffectHelper adds it and records scene
                            // transitions into map through IntMapWriter.
                            var imgPath = clip.path
                            if (imgPath.isNullOrEmpty()){
                                imgPath = clip.failPath
                            }
                            newClip.path = imgPath
                            if (newClip.path.isNullOrEmpty()){
                                val path = getFilesDir().path + "/cache/video" + File.separator +
                                        "cache"
                                newClip.path = path + File.separator + "video_bg.jpg"
                            }

                            CartoonEffectHelper.applyEffect(lastUseColorBg,
                                isUseColorBg, newClip, playbackSpeed, videoTrack,
                                canvasWidth, canvasHeight,
                                IntMapWriter(map))
                        }
                    }else{
                        // 添加视频文件
                        nsvSteamViewModel.addVideoClip(clip, videoTrack)
                    }
                    lastUseColorBg = isUseColorBg
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            if (map.isNotEmpty()) {
                for ((index, level) in map) {
                    EditorUtils.setTransition(videoTrack, index, level)
                }
            }
        }else{
            // Montage drafts already have their track from the view model; only scene settings are
            // applied here, for clips with a scene above 0.
            for (i in imgList.indices){
                val clip = imgList[i]
                if (clip.scene>0) nsvSteamViewModel.setScene(i, ColorResources.sceneTable[clip.scene])
            }
        }

        // Effects start after 10 000 µs of cover when present; each clip's duration (ms × 1000)
        // advances the start: clips of 2000 and 3000 ms get effects at 10 000 and 2 010 000 µs.
        var startTime: Long = if (hasCover) {
            10000
        } else {
            0
        }

        for ((i, clip) in imgList.withIndex()) {
            val stTimes = clip.duration * 1000L
            if (!clip.filter?.name.isNullOrEmpty()) {
                val b = EditorUtils.applyFilter(mTimeline, clip, startTime, stTimes)
                // isApply turns false once any filter, special effect or border fails and stays
                // false; the companion onVideoTrackReady retries once when it is false.
                if (isApply && !b){
                    isApply = false
                }
            }

            if (!clip.specialEffect?.name.isNullOrEmpty()) {
                val b = EditorUtils.applySpecialEffect(mTimeline, clip, startTime, stTimes)
                if (isApply && !b){
                    isApply = false
                }
            }

            if (!clip.border?.name.isNullOrEmpty()) {
                val b = EditorUtils.applyBorder(mTimeline, clip, startTime, stTimes)
                if (isApply && !b){
                    isApply = false
                }
            }

            if (clip.isMirror){
                nsvSteamViewModel.toMirror(clip.isMirror, i)
            }

            startTime += stTimes
        }

        // Backgrounds and blur are reapplied after the clips, then subtitles and the title are
        // rebuilt on the new track.
        videoPlayUI.applyAllClipBackgrounds(mTimeline, imgAdapter)
        videoPlayUI.applyBlurConfig(videoPlayUI.blurConfig)


        updateSubtitle(true)

        addTitleCaption()

        return isApply
    }

    fun refreshSrtCaptions() {
        if (!::mTimeline.isInitialized) return

        // 拿当前播放时间对应的 SRT 索引 —— 用 srtAdapter（Int 版本），如果没有就退化成 0
        val currentIndex: Int = srtAdapter.findItemIndex(currentPosition) ?: 0

        // 先收集要删除的 key，遍历结束后再删除，避免 CME
        val iterator = NvsSteamConfigRepository.cache.iterator()
        // Window of three: with subtitles open, captions for current − 1 to current + 1 stay and
        // others are removed. Example current 5: 4, 5, 6 stay; 3 and 7 go. With isCloseSrt every
        // caption is removed.
        val keysToRemove = mutableListOf<Int>()
        while (iterator.hasNext()) {
            var entry = iterator.next()
            // 只保留 当前 ±1 的字幕，其余全部删除
            if (draftBean.isCloseSrt){
                keysToRemove.add(entry.key)
                mTimeline.removeCaption(entry.value)
            }else if (entry.key < currentIndex - 1 || entry.key > currentIndex + 1) {
                keysToRemove.add(entry.key)
                mTimeline.removeCaption(entry.value)
            }
        }

        if (keysToRemove.isNotEmpty()) {
            for (key in keysToRemove) {
                NvsSteamConfigRepository.cache.remove(key)
            }
        }

        if (draftBean.isCloseSrt.not()){
            // The caption builder works on copies of each item's Srt.
            val captionCaches = arrayListOf<Srt>()
            for (data in srtAdapter.getItems()) {
                captionCaches.add(data.srt.copy())
            }
            // 保证当前+前后各一条（加存在性判断，避免重复建）
            if (NvsSteamConfigRepository.cache.containsKey(currentIndex)){
                currentCaption = NvsSteamConfigRepository.cache[currentIndex]
            } else {
                MessageUtils.showMessage("builder")
                // Style is read per call from cartoonSrtConfig_<draftId>, falling back to the
                // default for the canvas height; the new caption is cached under its index.
                currentCaption = CaptionFactory.appendSrtCaption(
                    mTimeline,
                    canvasWidth,
                    MMKV.defaultMMKV().decodeString("cartoonSrtConfig_${mViewModel.draftId ?: 0L}")
                        ?.let { Gson().fromJson(it, SrtConfig::class.java) }
                        ?: SrtConfig.srtDefaultByHeight(canvasHeight.toFloat()),
                    captionCaches,
                    currentIndex,
                    subtitleUI.subtitleProps
                ).also {
                    NvsSteamConfigRepository.cache[currentIndex] = it
                }
            }
            // Neighbours are built only when in range and not yet cached: at index 0 only 0 and 1
            // exist, at the last index only it and the one before.
            if (!NvsSteamConfigRepository.cache.containsKey(currentIndex - 1) && currentIndex - 1 >= 0) {
                MessageUtils.showMessage("builder")
                CaptionFactory.appendSrtCaption(mTimeline, canvasWidth,
                    MMKV.defaultMMKV().decodeString("cartoonSrtConfig_${mViewModel.draftId ?: 0L}")
                        ?.let { Gson().fromJson(it, SrtConfig::class.java) }
                        ?: SrtConfig.srtDefaultByHeight(canvasHeight.toFloat()),
                    captionCaches, currentIndex - 1, subtitleUI.subtitleProps).let {
                    NvsSteamConfigRepository.cache[currentIndex - 1] = it
                }
                LogUtil.i(logTag, "appendSrtCaption111")
            }

            if (!NvsSteamConfigRepository.cache.containsKey(currentIndex + 1) && currentIndex+1 < captionCaches.size) {
                MessageUtils.showMessage("builder")
                CaptionFactory.appendSrtCaption(mTimeline, canvasWidth,
                    MMKV.defaultMMKV().decodeString("cartoonSrtConfig_${mViewModel.draftId ?: 0L}")
                        ?.let { Gson().fromJson(it, SrtConfig::class.java) }
                        ?: SrtConfig.srtDefaultByHeight(canvasHeight.toFloat()),
                    captionCaches,currentIndex+1, subtitleUI.subtitleProps).let {
                    NvsSteamConfigRepository.cache[currentIndex + 1] = it
                }
            }
            LogUtil.i(logTag, "appendSrtCaption222 ${GsonUtil.toJson(subtitleUI.subtitleProps)}")
            // currentCaption's position is recorded after the window is complete.
            subtitleUI.recordSubtitlePosition(currentCaption)
        }
        currentCaption?.let {
            val data = ScreenUtil.toCaptionInfo(it)
            // Each refresh appends the current caption's info, so the list grows with every call.
            if (captionDataList == null) captionDataList = arrayListOf()

            captionDataList?.add(data)

        }
    }

    @Suppress("UNCHECKED_CAST")
    fun restoreDrawState(intent: Intent?) {
        if (intent == null) return
        // bundle_key must hold a map from clipList index to redraw result; a missing extra throws.
        val map = intent.getSerializableExtra("bundle_key")!! as HashMap<Int, ReDrawBean>
        Logger.debug("reDrawMap:$map")
        LogUtil.i(logTag, " reDrawMap:${GsonUtil.toJson(map)}")
        // An empty map changes nothing. Otherwise all results are applied, then one rebuild, seek
        // and snapshot cover the whole batch.
        if (map.isNotEmpty()) {
            map.forEach { index, bean ->
                onImageRedrawResult(index, bean)
            }
            buildTimeline()
            seekTo(currentPosition)
            showBottomMenu()
            pushHistory(true)

        }

    }

    // 判断坐标是否落在绘制框内
    fun isInDrawRect(x: Int, y: Int): Boolean {
        return DrawRect.isPointInRect(mBinding.drawRect.getDrawRect(), x, y)
    }



    /**
     * 根据点击位置选中字幕组件
     */
    fun selectCaptionAt(curPoint: PointF): Boolean {
        val curTime = mStreamingContext.getTimelineCurrentPosition(mTimeline)
        val captions = mTimeline.getCaptionsByTimelinePosition(curTime)
        // Captions at the playhead are hit-tested only when two or more are there; with one or
        // none it returns false.
        if (captions.size <= 1) {
            return false
        }
        for (item in captions) {
            val bV = item.boundingRectangleVertices!!
            val list: MutableList<PointF> = mutableListOf()
            bV.forEach {
                // Caption vertices are canonical coordinates and are mapped to live-window pixels
                // before the hit test. The first hit becomes currentCaption and the draw rect is
                // fitted to it in mode 0.
                val p = mBinding.liveWindow.mapCanonicalToView(it)
                list.add(p)
            }
            if (DrawRect.isPointInRect(
                    list,
                    curPoint.x.toInt(),
                    curPoint.y.toInt()
                )
            ) {
                mBinding.drawRect.setHorizontal(!item.verticalLayout)
                mBinding.drawRect.setDrawRect(list)
                mBinding.drawRect.mode = 0
                mBinding.drawRect.invalidate()
                currentCaption = item
                return true
            }
        }
        return false
    }

    fun restoreHistory(history: CartoonHistory) {
        pausePlayback()
        // Snapshot styles are written back to storage first; later caption rebuilds and
        // pushHistory read styles from storage, not from the snapshot.
        val srtKey = SrtConfigKeys.buildConfigKey(history.srtConfig, "config", "cartoonSrtConfig_", mViewModel.draftId ?: 0L)
        SrtConfigStore.openDefaultStore(srtKey, "key", history.srtConfig, "any")
            .encode(srtKey, Gson().toJson(history.srtConfig))
        val titleKey = SrtConfigKeys.buildConfigKey(history.titleConfig, "data", "cartoonTitleConfig_", mViewModel.draftId ?: 0L)
        SrtConfigStore.openDefaultStore(titleKey, "key", history.titleConfig, "any")
            .encode(titleKey, Gson().toJson(history.titleConfig))
        // Both calls pass false, so restoring adds no snapshot.
        applySrtConfig(history.srtConfig, false)
        applyTitleStyle(history.titleConfig, false)
        // Copies go to the adapters so later edits do not change the stored snapshot's lists.
        val items = ArrayList<CartoonTimelineItem>()
        val imgClips = ArrayList<CartoonImgClip>()
        for (item in history.srt) {
            items.add(item.copy())
        }
        for (item in history.img) {
            imgClips.add(item.copy())
        }
        if (history.dragTextArr.isNotEmpty() ) {
            for (item in history.dragTextArr) {
            }
        }
        draftBean.titleEffectConfig = history.titleEffectConfig
        isExporting = true
        srtAdapter.setItems(items)
        imgAdapter.setClips(imgClips)
        // Both timelines jump to 0 and lastScrollX is reset, then the image timeline scrolls to
        // the snapshot's scrollX.
        mBinding.rvStrtimeline.scrollToPosition(0)
        mBinding.rvImgtimeline.scrollToPosition(0)

        currentFilter = history.title ?: ""
        lastScrollX = 0
        
        mBinding.rvImgtimeline.scrollBy(history.scrollX, 0)
        // Rebuild, subtitles, seek and blur are posted to run after the list changes above;
        // isExporting stays true until then.
        mBinding.rvImgtimeline.post {
            buildTimeline()
            updateSubtitle(true)
            seekTo(currentPosition)
            isExporting = false
            videoPlayUI.applyBlurConfig(history.videoBlurConfig)
        }
        setDrawRectVisibility(View.GONE)
    }

    fun applySrtConfig(config: SrtConfig, recordHistory: Boolean) {
        if (recordHistory) pushHistory(true)
        // Without a current caption nothing is saved or shown; a history snapshot is still pushed
        // when recordHistory is true.
        if (currentCaption != null) {
            val key = SrtConfigKeys.buildConfigKey(config, "config", "cartoonSrtConfig_", mViewModel.draftId ?: 0L)
            SrtConfigStore.openDefaultStore(key, "key", config, "any")
                .encode(key, Gson().toJson(config))
            // The caption window is rebuilt from the stored style, the draw rect reshown if the
            // caption covers the playhead, and the frame redrawn.
            updateSubtitle(true)
            toggleSrtPanel(true)
            seekTo(currentPosition)
        }
    }

    fun pushHistory(recordEdit: Boolean) {
        // recordEdit also adds an entry to editControlUI; the undo snapshot is recorded either
        // way.
        if (recordEdit) {
            editControlUI.addHistory(EditHistoryData())
        }
        // A new snapshot makes the redo history obsolete.
        redoStack.clear()
        // Keep at most 20 undo steps
        if (undoStack.size == 20) {
            undoStack.removeFirst()
        }
        val srtClone = ArrayList<CartoonTimelineItem>()
        val imgClone = ArrayList<CartoonImgClip>()
        for (item in srtAdapter.getItems()) {
            srtClone.add(item.copy())
        }
        for (item in imgAdapter.getClips()) {
            imgClone.add(item.copy())
        }
        // The previous top gets the current scroll offset, so undoing to it returns to where the
        // timeline stood when the next edit began.
        if (undoStack.size > 0) undoStack.last().scrollX = lastScrollX
        Log.d("dkkkk","cancelPreArr size:${undoStack.size}")
        // Snapshot: subtitle and title style from storage, copies of both adapters' lists, scroll
        // offset, title text, title effect, blur and background config.
        undoStack.add(
            CartoonHistory(
                CacheConfig.getSrtConfig(mViewModel.draftId ?: 0, canvasHeight.toFloat()),
                CacheConfig.getTitleConfig(mViewModel.draftId ?: 0L),
                srtClone, imgClone, lastScrollX, currentFilter,
                arrayListOf(),
                draftBean.titleEffectConfig,
                videoPlayUI.blurConfig,
                videoPlayUI.backgroundConfig
            )
        )

        updateUndoRedoIcons()
        // Each snapshot also saves the draft without exit.
        saveDraft(false)
    }

    fun applyEffectsToImages(integers: Array<Int>) {
        if(integers.isNotEmpty()){
            // Cycle through the given effects across all image clips
            var index = 0
            // Example: [7, 8] over five clips gives 7, 8, 7, 8, 7. An empty array changes nothing.
            imgAdapter.clipList.forEach { item ->
                item.effect = integers[index++]
                if(index >= integers.size) {
                    index = 0
                }
            }
            imgAdapter.notifyDataSetChanged()
            buildTimeline()
         }
    }


    fun refreshOnUiThread(index: Int) {
        // Runs the merge on the UI thread; index is the direction, 0 for the previous clip.
        runOnUiThread { mergeSelectedClip(index) }
    }

    fun addBgmClips(s: String?) {
        if (s.isNullOrEmpty()) return
        // Repeat the BGM so that it covers the whole timeline
        val bgmDuration = bgmAudioTrack.duration
        val timeLine = mTimeline
        // Copies = timeline length / music length + 0.95, truncated. The copy at 0 is already on
        // the track, so the loop adds copies 1 to n − 1, the last cut at the timeline end.
        // Example: 25 s timeline, 10 s music: 3.45 → 3, copies at 10 s (full) and 20 s (5 s long).
        val split = (timeLine.duration.toDouble() / bgmDuration + 0.95f).toInt()
        val addNum = split
        for (i in 1..<addNum) {
            var audioClip: NvsAudioClip?
            if ((i + 1) * bgmDuration <= mTimeline.duration) {
                audioClip = bgmAudioTrack.addClip(
                    s,
                    i * bgmDuration,
                    0,
                    bgmDuration
                )
            } else {
                audioClip = bgmAudioTrack.addClip(
                    s,
                    i * bgmDuration,
                    0,
                    mTimeline.duration - i * bgmDuration
                )
            }
            // Every added copy gets the same volume as the first, looked up by playUrl.
            audioClip!!.setVolumeGain(CacheConfig.getBgmVolume(bgmInfo!!.playUrl), CacheConfig.getBgmVolume(bgmInfo!!.playUrl))
        }
    }


    /**
     * Handlers that take the activity as a parameter; lambdas and listener objects created in the
     * activity call into them.
     */
    companion object {
        const val DEFAULT_INDEX = 0

        fun togglePlayback(activity: VideoEditingAct, it: View) {
            if (activity.isPlaying) {
                activity.pausePlayback()
            } else {
                activity.startPlayback()
            }
        }

        fun onBlurValueChanged(activity: VideoEditingAct, blurValue: Int) {
            activity.videoPlayUI.showBlur(activity.mTimeline, blurValue)
        }

        fun applyImageEffect(activity: VideoEditingAct, effect: Int) {
            // A non-null getPreviousClip counts as a selection; a clip without a path cannot take
            // an effect.
            val currentClip = activity.imgAdapter.getPreviousClip()

            if (currentClip != null) {
                if (currentClip.path == null || currentClip.path!!.isEmpty()) {
                    ToastUtil.showToast("请编辑图片")
                    return
                }

                activity.imgAdapter.selectClipAtPlayhead()
                // 应用效果

                val idx = activity.imgAdapter.selectedIndex - 1
                // After selecting at the playhead, the effect goes to selectedIndex − 1 when that
                // is a valid clip index; the timeline is rebuilt either way.
                if (idx >= 0 && idx < activity.imgAdapter.clipList.size) {
                    (activity.imgAdapter.clipList[idx]).effect = effect
                    activity.imgAdapter.notifyItemChanged(activity.imgAdapter.selectedIndex)

                }


                activity.buildTimeline()
                return
            }
            ToastUtil.showToast("请选择需要配置关键帧的图片")
        }

        private fun onEditOptionSelected(activity: VideoEditingAct, option: String) {
            // Dispatches on the OperationType value string; an option with no branch does nothing.
            when (option) {
                // 模糊
                OperationType.INDISTINCT.value -> {
                    LogUtil.i(activity.logTag, "点击模糊")
                    activity.initBlurSetting()
                }

                // 背景
                OperationType.BACKGROUND.value -> {
                    LogUtil.i(activity.logTag, "点击背景")
                    // Colour, image and blur choices each rewrite videoPlayUI's background config,
                    // apply it and push a snapshot.
                    val photoSettingDialog = BackgroundSettingDialog(activity)
                    photoSettingDialog.onClickColorListener = { multiColorInfo, select ->
                        onBackgroundColorPicked(
                            activity,
                            multiColorInfo,
                            select
                        )
                    }
                    photoSettingDialog.onClickStyleListener = { path, select ->
                        onBackgroundImagePicked(
                            activity,
                            path,
                            select
                        )
                    }
                    photoSettingDialog.onClickBlurListener = { value, flag ->
                        applyBlurBackground(activity, value, flag)
                    }
                    photoSettingDialog.show()
                }

                // 边框
                OperationType.BORDER.value -> {
                    LogUtil.i(activity.logTag, "点击边框")
                    activity.pausePlayback()
                    // findClipAtPlayhead returns an adapter position; a negative one stops with a
                    // toast, and position − 1 is the clip whose current border preselects the
                    // popup (none at position 0).
                    activity.popupClipPosition = activity.imgAdapter.findClipAtPlayhead()
                    if (activity.popupClipPosition!! < 0) {
                        ToastUtil.showToast("请选中图片")
                        return
                    }
                    val position = activity.popupClipPosition!!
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
                    // The draft is saved before the redraw selection dialog opens.
                    activity.saveDraft(false)
                    val redrawSelectionDialog = RedrawSelectionDialog(activity)
                    redrawSelectionDialog.onRedrawSelectionListener = EditingListenerHolder(activity)
                    redrawSelectionDialog.show()
                }

                // 合并
                OperationType.MERGE.value -> {
                    activity.mergePopup =
                        XPopup.Builder(activity).hasNavigationBar(false)
                            .asCustom(MergePopup(activity, ImageMergeListener(activity))) as MergePopup
                    activity.mergePopup?.show()
                }

                // 修改字幕
                OperationType.CAPTION.value -> {
                    LogUtil.i(activity.logTag, "点击修改字幕")
                    // Menu reset and image selection cleared, then the current subtitle is
                    // highlighted, the panel shown and the editor opened for it.
                    activity.showBottomMenu()
                    activity.toggleSrtPanel(false)
                    activity.pausePlayback()
                    activity.srtAdapter.highlightCurrent()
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
                    // Same flow as the border option, preselecting the clip's current filter.
                    activity.imgAdapter.selectClipAtPlayhead()
                    activity.pausePlayback()
                    activity.popupClipPosition = activity.imgAdapter.findClipAtPlayhead()
                    if (activity.popupClipPosition!! < 0) {
                        ToastUtil.showToast("请选中图片")
                        return
                    }
                    val position = activity.popupClipPosition!!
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
                    activity.popupClipPosition = activity.imgAdapter.findClipAtPlayhead()
                    if (activity.popupClipPosition!! < 0) {
                        ToastUtil.showToast("请选中图片")
                        return
                    }
                    // Preselects the special effect of getPreviousClip rather than of the clip at
                    // popupClipPosition.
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
                    if (activity.isPlaying) activity.pausePlayback()
                    activity.imgAdapter.selectClipAtPlayhead()
                    // Here popupClipPosition is a clip index (selectedIndex − 1).
                    activity.popupClipPosition = activity.imgAdapter.selectedIndex - 1
                    if (activity.popupClipPosition!! < 0) {
                        ToastUtil.showToast("请选中图片")
                        return
                    }
                    // 传给监听器，用于关闭弹窗
                    val popupRef = Ref.ObjectRef<ScenePopup>()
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
                    // Preselected effect: −1 without a taskId. A saved id from 0 to 5 is used as
                    // is. A saved id of 6 or more, or −1, uses the selected clip's effect mapped
                    // 0→9, 1→8, 2→7, 3→6, 4→10, 5→11, others −1; with no clip the saved id stays.
                    val index = if (taskId == null) {
                        -1
                    } else {
                        // 优先使用上次选择的效果id
                        val key = "effectId_$taskId"
                        val json = KeyValueReader.readString(key, "key", Int::class.java, "clazz", key)
                        val effectId = (if (json == null) null else GsonUtil.fromJson(json, Int::class.java) as Int?) ?: -1
                        val clip = if (effectId >= 6 || effectId == -1) activity.imgAdapter.getPreviousClip() else null
                        if (clip == null) {
                            effectId
                        } else {
                            val videoTrack: NvsVideoTrack? = TimelineHandles.videoTrack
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
                    val popupRef = Ref.ObjectRef<EffectPopupNew?>()
                    // Built with the same ObjectRef pattern as the transition popup; playbackSpeed
                    // is passed to the effect popup.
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
                    // The dialog gets the current bgmInfo; AudioVolumeListener receives the
                    // changes.
                    val speedDialog = VideoVolumeAdjustmentDialog(activity.bgmInfo, activity)
                    speedDialog.onVolumeChangeListener = AudioVolumeListener(activity)
                    speedDialog.show()
                }

                // 镜像
                OperationType.MIRROR.value -> {
                    activity.imgAdapter.selectClipAtPlayhead()
                    // No selection falls back to clip 0; an empty list stops here.
                    var index = activity.imgAdapter.selectedIndex - 1
                    if (index < 0) {
                        index = 0
                    }
                    if (activity.imgAdapter.clipList.isEmpty()) return
                    val clip = activity.imgAdapter.clipList[index]
                    clip.isMirror = !clip.isMirror
                    // Mirroring is applied through the view model without a timeline rebuild, and
                    // the seek redraws the frame.
                    activity.nsvSteamViewModel.toMirror(clip.isMirror, index)
                    activity.seekTo(activity.currentPosition)
                    ToastUtil.showToast(if (clip.isMirror) "设置镜像成功" else "取消镜像成功")
                }

                //替换
                OperationType.REPLACE.value -> {
                    activity.imgAdapter.selectClipAtPlayhead()
                    // position is a clip index into draftBean.imgList; the replacement is
                    // requested at canvas size with the clip's duration, and onImageReplaced
                    // writes the new path.
                    val position = activity.imgAdapter.selectedIndex - 1
                    val imgBean = activity.draftBean.imgList?.get(position)
                    if (imgBean == null) {
                        ToastUtil.showToast("请选中图片")
                        return
                    }
                    val duration = imgBean.duration
                    LogUtil.i(activity.logTag, "duration:$duration")
                    // 选择图片
                    (activity.mViewModel).replaceImage(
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
            // An empty colour string changes nothing but a snapshot is still pushed. Colour
            // backgrounds use mode and type 0.
            if (!TextUtils.isEmpty(multiColorInfo.mStringValue)) {
                val info = BackgroundInfo()
                info.mode = 0
                info.color = multiColorInfo.mStringValue
                playUI.backgroundConfig?.type = 0
                playUI.backgroundConfig?.value = multiColorInfo.mStringValue!!
                playUI.backgroundConfig?.isSelect = select
                // applyBackground returning false falls back to refreshBackground.
                if (!playUI.applyBackground(select, timeline, info, adapter)) {
                    playUI.refreshBackground()
                }
            }
            activity.pushHistory(true)
        }

        private fun onBackgroundImagePicked(activity: VideoEditingAct, path: CanvasStyle, select: Boolean) {
            LogUtil.i(activity.logTag, "点击背景图片修改:${path.path}")
            if (activity.isPlaying) activity.pausePlayback()
            val playUI = activity.videoPlayUI
            val timeline = activity.mTimeline
            val adapter = activity.imgAdapter
            try {
                // Image backgrounds use mode and type 1; errors are caught, so the snapshot is
                // pushed anyway.
                val info = BackgroundInfo()
                info.mode = 1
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


        /**
         * 选择“背景模糊”
         */
        fun applyBlurBackground(
            activity: VideoEditingAct,
            blurRadius: Float,
            isSelect: Boolean
        ) {

            LogUtil.i(activity.logTag, "点击背景模糊修改")

            if (activity.isPlaying) {
                activity.pausePlayback()
            }

            val videoPlayUI = activity.videoPlayUI
            val timeline = activity.mTimeline
            val videoClipList = activity.imgAdapter

            // 创建模糊背景
            val bd = BackgroundInfo().apply {
                // Blur backgrounds use mode and type 2; the config stores the radius as text, so
                // 25.0 is kept as the string 25.0.
                mode = 2
                this.blurRadius = blurRadius
            }

            // 更新配置
            videoPlayUI.backgroundConfig?.apply {
                type = 2
                value = blurRadius.toString()
                this.isSelect = isSelect
            }

            // 应用背景
            val success =
                videoPlayUI.applyBackground(isSelect, timeline, bd, videoClipList)

            // When applyBackground returns false the config is saved instead.
            if (!success) {
                videoPlayUI.saveConfig()
            }

            activity.pushHistory(true)
        }

        fun onImageReplaced(clip: CartoonImgClip?, activity: VideoEditingAct, state: StateData<*>) {
            if (state.isSuccess) {
                // data holds the new local path; a null clip still refreshes the list and the
                // timeline.
                val path = state.data as String?
                if (path != null) {
                    if (clip != null) {
                        clip.path = path
                    }
                    activity.imgAdapter.notifyDataSetChanged()
                    activity.buildTimeline()
                    activity.seekTo(activity.currentPosition)
                    ToastUtil.showToast("替换成功")
                }
            }
        }

        fun onBlurParamsChanged(activity: VideoEditingAct, mode: Int, strength: Int, quantity: Int) {
            activity.videoPlayUI.updateBlurParams(mode, strength, quantity)
        }

        /**
         * Playback position goes from µs to rounded ms: 2 345 678 µs becomes 2346 ms, and the
         * subtitle timeline target is 2346 × 0.3 = 703.8 → 704 px.
         */
        fun onPlaybackPosition(activity: VideoEditingAct, timeline: NvsTimeline, positionUs: Long) {
            // 时间戳除以1000并四舍五入

            activity.currentPosition = (positionUs.toDouble() / 1000).roundToLong()

            // 同步字幕等元素与当前时间
            activity.syncAdapterTime()

            // 将当前时间转换为RecyclerView的滚动偏移量（像素）
            val currentScrollX = (activity.currentPosition * activity.minZoomScale).roundToInt()

            // 按与上次位置的差值滚动时间轴
            activity.mBinding.rvStrtimeline.scrollBy(
                currentScrollX - activity.lastScrollX, 0
            )

            // 更新上次滚动位置（为下次计算准备）
            activity.lastScrollX = currentScrollX

            // 更新当前时间显示文本
            activity.updateCurrentTimeText()

            // 清除字幕选择
            activity.srtAdapter.clearSelection()

            // 更新字幕显示
            activity.updateSubtitle(false)

            LogUtil.i(activity.logTag, "播放回调：timestamp:${activity.currentPosition}")
        }

        fun onDownloadState(
            activity: VideoEditingAct,
            pathList: List<String>,
            urlList: List<String>,
            state: StateData<*>
        ) {
            // Loading states carry progress text; success and error both dismiss the dialog.
            if (state.isLoading) {
                activity.loadingDialog?.setProgress(state.loadingText ?: "")
            } else if (state.isSuccess) {
                // urlList[i] was saved to pathList[i]. For each local path, clips in the list of
                // its kind (images for .jpg or .mp4, audio otherwise) whose path equals a URL take
                // the local path with the same index.
                pathList.forEachIndexed { _, path ->
                    val draft = activity.draftBean
                    val isMediaFile = path.endsWith(".jpg") || path.endsWith(".mp4")
                    val targetList = if (isMediaFile) draft.imgList else draft.audioList
                    targetList?.forEach { clip ->
                        urlList.forEachIndexed { fileIndex, file ->
                            if (clip.path == file) {
                                clip.path = pathList[fileIndex]
                            }
                        }
                    }
                }

                // 关闭加载对话框
                activity.loadingDialog?.dismiss()

                // 初始化视图（只在首次成功时执行）
                LogUtil.i(activity.logTag, "下载完成")
                // initUI sets downloadFinished itself, so a repeated success emission does not
                // build the UI twice.
                if (!activity.downloadFinished) {
                    activity.initUI()
                }
                activity.downloadFinished = true
            } else if (state.isError) {
                activity.loadingDialog?.dismiss()

                val errorMsg = state.error
                // The server message is shown when present and a generic network message
                // otherwise; the screen then closes through finish.
                if (errorMsg != null && errorMsg.isNotEmpty()) {
                    ToastUtil.showToast("下载错误:$errorMsg", activity)
                } else {
                    ToastUtil.showToast("网络异常,下载失败,请稍后重试", activity)
                }
                activity.finish()
            }
        }

        /** 刷新缩略图列表数据 */
        fun refreshImageList(activity: VideoEditingAct) {
            val videoClipList = activity.imgAdapter
            // imgList!! relies on the draft having an image list, which loadDraft checks before
            // the download.
            videoClipList.setClips(activity.draftBean.imgList!!)
        }

        /**
         * 视频轨道准备完成后的回调
         */
        fun onVideoTrackReady(activity: VideoEditingAct, videoTrack: NvsVideoTrack) {
            ToastUtil.dismissLoading()
            LogUtil.i(activity.logTag, "更新视频缩略图数据")
            // The thumbnail list is refreshed 100 ms later; clips are added right away.
            activity.mBinding.rvImgtimeline.postDelayed(
                { refreshImageList(activity) }, 100
            ) // 延迟 100ms

            // false means a filter, effect or border did not apply; the member onVideoTrackReady
            // retries once 500 ms later.
            val hasVideo = activity.addVideoClips(videoTrack)

            // The blur config is loaded and the frame redrawn once it is applied.
            activity.videoPlayUI
                .loadAndObserveConfig(activity.mTimeline) {
                    activity.seekTo(activity.currentPosition)
                }

            activity.videoPlayUI.applyAllClipBackgrounds(activity.mTimeline, activity.imgAdapter)
            activity.seekTo(activity.currentPosition)

            // 未添加成功时 500ms 后重试
            if (!hasVideo) {
                Global.getMainThreadHandler().postDelayed({ activity.onVideoTrackReady(videoTrack) }, 500)
            } else {
                activity.hasVideoTrack = true
            }
        }

        /**
         * 打开字幕编辑界面
         */
        fun openSubtitleEdit(activity: VideoEditingAct) {
            val subtitleUI = activity.subtitleUI
            val subtitleState = EditState.EDIT_SUBTEXT
            // Puts the subtitle controller into subtitle-text editing.
            subtitleUI.editState = subtitleState
            LogUtil.i("SubtitleUI", "打开字幕编辑:$subtitleState")
        }

        fun clearCacheAndNotify(activity: VideoEditingAct, emitter: ObservableEmitter<Boolean>) {
            // Deletes the draft row and the view model's cached data, then emits true for
            // DeleteObserver.
            CartoonDraftRepository.getInstance().deleteDraft(activity.draftHistory)
            activity.mViewModel.deleteCacheData()
            emitter.onNext(true)
        }

    }
}
