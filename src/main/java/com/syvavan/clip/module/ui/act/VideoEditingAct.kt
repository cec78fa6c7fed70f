package com.syvavan.clip.module.ui.act

import app.editor.MenuAction

import R.CacheConfig
import app.common.Logger
import R.MaterialHolder
import R.ToastUtil

import app.editor2.TimeFormatUtil
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import app.music.adapter.BottomMenuAdapter
import app.music.adapter.ImgTimelineAdapter
import app.music.adapter.ImgTimelineAdapter2
import app.music.adapter.SrtTimelineAdapter
import app.music.adapter.TimelineSrtAdapter

import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonHistory
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.TimbreBean
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.clip.module.ui.dialog.ConfirmCancelDialog
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.dialog.ReturnPromptDialog
import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.view.CenterLayoutManager
import com.syvavan.clip.module.widget.MergePopup
import com.syvavan.clip.module.widget.MusicPopup
import com.syvavan.clip.module.widget.SrtStyleNewPopup
import com.syvavan.libcore.base.BaseActivity
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.meicam.sdk.NvsAudioTrack
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV

import app.subtitle.entity.CartoonDraftWrapper

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

import app.clip.glue.CaptionTextCallbackImpl
import app.clip.glue.CaptionTouchListener2
import app.clip.glue.ConfirmListener
import app.clip.glue.DebugConfirmListener
import app.clip.glue.DrawRectClickHandler
import app.clip.glue.EditingNoOpListener
import app.clip.glue.FontInfoListener
import app.clip.glue.FontSizeListener
import app.clip.glue.FontStyleListener
import app.clip.glue.RectScaleListener
import app.clip.glue.SrtDefaultConfirmListener
import app.clip.glue.SrtFontListener
import app.clip.glue.SrtSizeListener
import app.clip.glue.SrtStyleListener
import app.clip.glue.StickerMuteHandler
import app.clip.glue.SubtitleEditConfirmListener
import app.clip.glue.TitleConfirmListener
import app.clip.glue.TitleTextListener

import app.editor.ui.BottomMenuUI
import app.editor.ui.SubtitleTextUI
import app.editor.ui.SubtitleUI
import app.editor.ui.UiControlDispatcher
import app.editor.ui.VideoBlurController
import app.editor.ui.VideoEditingUI

import app.collections.VideoEditHistoryFunction
import app.lifecycle.BlurSettingController

import app.filetransfer.PermissionHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoEditingAct : BaseActivity(), View.OnClickListener {

    // 是否是字幕编辑段落中
    var isSubtitleEditing = false

    private var isPreviewPlaying: Boolean = false
    private var isExporting: Boolean = false
    /**
     * Starts at the first clip, index 0.
     */
    private var selectedClipIndex: Int = 0
    private var pendingSeek: Int? = null
    private var bgmInfo: BgmInfoWrapper? = null
    private var draftHistory: CartoonDraftWrapper? = null
    private lateinit var subtitleUI: SubtitleUI
    private lateinit var bottomMenuUI: BottomMenuUI
    // 为 true 时退出前提示保存草稿
    private var needSaveDraft = false
    private lateinit var layerAdapter: SubtitleTextUI
    private lateinit var nsvSteamViewModel: NvsSteamViewModel
    private lateinit var captionPanel: VideoEditingUI

    private lateinit var videoPlayUI: VideoBlurController
    private lateinit var blurSettingUI: BlurSettingController
    private lateinit var editControlUI: VideoEditHistoryFunction

    private lateinit var timelineUI: UiControlDispatcher
    private lateinit var bottomAdapter: BottomMenuAdapter

    /**
     * Volatile because this flag may be written and read on different threads.
     */
    @Volatile
    private var downloadFinished: Boolean = true
    private var loadingDialog: LoadingDialog? = null
    /**
     * Fixed three slots, one per scroll listener; empty slots stay null.
     */
    private val scrollListeners = arrayOfNulls<RecyclerView.OnScrollListener>(3)
    private var streamingContext: NvsStreamingContext? = null
    private var hasCover: Boolean = false
    private lateinit var timeline: NvsTimeline
    private var audioTrack: NvsAudioTrack? = null
    private var bgmAudioTrack: NvsAudioTrack? = null
    private var hasVideoTrack = false
    private var captionDataList: ArrayList<*>? = null
    private var draftBean: CartoonDraft? = null
    // 标题文案
    private var currentFilter = ""
    private lateinit var imgAdapter: ImgTimelineAdapter2
    private var mergePopup: MergePopup? = null
    private var musicPopup: MusicPopup? = null
    private lateinit var imgLayoutManager: CenterLayoutManager
    private lateinit var srtAdapter: SrtTimelineAdapter
    private lateinit var srtLayoutManager: CenterLayoutManager
    private var audioAdapter: TimelineSrtAdapter? = null
    private var layoutManager: CenterLayoutManager? = null
    private var transitionAdapter: ImgTimelineAdapter? = null
    private var transitionLayoutManager: CenterLayoutManager? = null
    private var currentCaption: NvsTimelineCaption? = null // 字幕
    private var titleCaption: NvsTimelineCaption? = null // 标题
    private var stickerCaption: NvsTimelineCaption? = null
    private var lastScrollX = 0
    private var isPlaying = false
    private var hasChanges = false
    private val requestCode = 0x870
    private var canvasWidth = 1440
    private var canvasHeight = 1080
    // 当前播放位置
    private var currentPosition = 0L
    private val minZoomScale = 0.3
    private var currentTimbreId = TimbreBean.default().id
    private val dataMap = HashMap<Any, Any>()
    private var playbackSpeed = 0.8
    private val undoStack = ArrayList<CartoonHistory>()
    private val redoStack = ArrayList<CartoonHistory>()
    private var isSrtPanelVisible = false
    private val logTag = VideoEditingAct::class.simpleName
    private var lastSelectedPosition = -1
    private val itemList = ArrayList<Any>()
    private var touchX = 0f
    private var touchY = 0f

    companion object {
        const val DEFAULT_INDEX = 0
    }

    private fun onPanelCloseClick(view: View) {
        setPanelVisible(false)
    }

    // 撤销
    private fun onUndoClick(view: View) {
        try {
            // The bottom entry of undoStack is the state currently shown, so at most one entry is
            // never undone. Undo moves the top to redoStack and restores the entry now on top:
            // with [A, B, C] it moves C to redo and restores B.
            if (undoStack.size <= 1) {
                // Only a fully empty stack refreshes the history state; a single entry just
                // returns.
                if (undoStack.isEmpty()) {
                    updateHistoryState(true)
                }
                return
            }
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
        // Redo pushes the entry back onto undoStack and restores it, since it becomes the new top
        // and so the state shown.
        val history = redoStack.removeLast()
        undoStack.add(history)
        restoreHistory(undoStack.last())
    }

    private fun onSaveClick(view: View) {
        PermissionHelper.requestMediaPermissions(this) { onLoadResult(it) }
    }

    private fun onVideoPlayTabChanged(index: Int) {
        // The draw-rect listeners are attached only when the draw-rect tab is chosen; other tabs
        // leave them as they were.
        if (index == videoPlayUI.drawRectIndex) {
            (mBinding as ActVideoeditingBinding).drawRectContainer.setOnRectScaleListener(RectScaleListener())
            (mBinding as ActVideoeditingBinding).drawRect.setOnTouchListener(CaptionTouchListener2(this))
            (mBinding as ActVideoeditingBinding).drawRect.setDrawRectClickListener(DrawRectClickHandler())
            (mBinding as ActVideoeditingBinding).drawRect.setStickerMuteListenser(StickerMuteHandler())
        }
    }

    private fun showDebugDialog() {
        val dialog = ConfirmCancelDialog(this)
        dialog.setContent("是否开启调试模式?")
        dialog.setOnDialogConfirmListener(DebugConfirmListener())
        dialog.show()
    }

    private fun observeSubtitleConfig() {
        getSteamViewModel().loadSubtitleConfig().observe(this) { onSubtitleConfigLoaded(it) }
    }

    // 编辑选中字幕的文案和样式
    fun showSubtitleEditor() {
        try {
            // selectedPosition counts from 1 and 0 or less means nothing is selected, so the item
            // sits one slot lower: selectedPosition 3 reads items[2] and passes index 2 to the
            // confirm listener.
            val index = srtAdapter.selectedPosition - 1
            val selected = srtAdapter.selectedPosition
            val item: CartoonTimelineItem? = if (selected <= 0) null else srtAdapter.items[selected - 1]
            if (index < 0 || item == null) {
                ToastUtil.showToast("请先选中一条字幕")
                return
            }
            val height = canvasHeight.toFloat()
            val draftId = (mViewModel as VideoEditingVModel).draftId ?: 0L
            // Style config is stored per draft; with no draftId the key ends in 0. When nothing is
            // saved, the default is derived from canvasHeight, 1080 unless changed.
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
                defaultSelectListener = SrtDefaultConfirmListener(this)
            )
            popup.setOnTextChangeListener(CaptionTextCallbackImpl(this))
            XPopup.Builder(this).autoOpenSoftInput(false).hasNavigationBar(false).asCustom(popup).show()
            // Runs 100 ms after show is requested instead of in the same frame.
            Global.getMainThreadHandler().postDelayed({ onSubtitlePopupShown() }, 100L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showBottomMenus() {
        setSubtitleMode(false)
        (mBinding as ActVideoeditingBinding).layoutMenu.isVisible = true
        val menuUI = requireBottomMenuUI()
        // Leaving subtitle mode hides the subtitle button only if the menu is still in the
        // changeSubtitle state.
        if (menuUI.menuAction == MenuAction.changeSubtitle) {
            menuUI.binding.linearSrtBtn.isVisible = false
        }
        (mBinding as ActVideoeditingBinding).linearTitleBtn.isVisible = false
    }

    /**
     * 背景音乐选择弹窗
     */
    fun showMusicPopup() {
        // The popup is kept in musicPopup so it can be reached after it is shown.
        musicPopup = XPopup.Builder(this)
            .hasNavigationBar(false)
            .asCustom(MusicPopup(this) { onMusicSelected(it) }) as MusicPopup
        musicPopup?.show()
    }

    fun showSubtitleMenu() {
        setSubtitleMode(true)
        val menuUI = requireBottomMenuUI()
        // The main menu layout is hidden only when coming from the BottomMenu state. After that
        // the action is always set to changeSubtitle.
        if (menuUI.menuAction == MenuAction.BottomMenu) {
            menuUI.binding.layoutMenu.isVisible = false
        }
        val subtitleMenuUI = requireBottomMenuUI()
        subtitleMenuUI.menuAction = MenuAction.changeSubtitle
        subtitleMenuUI.binding.linearSrtBtn.isVisible = true
        (mBinding as ActVideoeditingBinding).linearTitleBtn.isVisible = false
    }

    fun showTitleStylePopup() {
        LogUtil.i(logTag, "修改标题样式")
        val draftId = (mViewModel as VideoEditingVModel).draftId ?: 0L
        // Title style is stored per draft under its own key, separate from the subtitle style, and
        // falls back to the title default.
        val configJson = MMKV.defaultMMKV().decodeString("cartoonTitleConfig_$draftId")
        val config = (if (configJson == null) null else Gson().fromJson(configJson, SrtConfig::class.java))
            ?: SrtConfig.titleDefault()
        val popup = SrtStyleNewPopup(
            context = this,
            subTitle = "请在文本框中输入标题文案",
            placeholder = currentFilter,
            listener = TitleConfirmListener(this),
            initFontInfo = config.fontInfo,
            allFont = MaterialHolder.materialInfo.fontList,
            initFontStyle = FontStyle(
                config.color, config.borderColor, config.backgroundColor,
                config.shadowColor, config.shadowOffset, config.styleIndex,
                config.borderWidth
            ),
            isSrtRecognition = FontInfoListener(this),
            styleChangeListener = FontStyleListener(this),
            initFontSize = config.fontSize,
            sizeChangeListener = FontSizeListener(this),
            editMessage = currentFilter,
            confirmListener = EditingNoOpListener(this),
            defaultSelectListener = ConfirmListener(),
            isTitle = true,
            config = config
        )
        popup.setOnTextChangeListener(TitleTextListener(this))
        XPopup.Builder(this).hasNavigationBar(false).asCustom(popup).show()
    }

    // 把背景音乐加到 bgm 轨道：2 为本地音乐，1 为网络音乐
    fun applyBgm() {
        // The track is cleared first so applying again replaces the previous clip instead of
        // adding another; a null bgmInfo or a missing bgm track leaves the track empty.
        clearBgmTrack()
        if (bgmInfo == null) {
            return
        }
        val bgmTrack = bgmAudioTrack ?: return
        try {
            // Type 2 adds only when realPath is non-empty and the file exists; any other case
            // returns with the track already cleared.
            if (bgmInfo!!.type == 2) {
                val localBgmInfo = bgmInfo!!.localBgmInfo ?: return
                val realPath = localBgmInfo.realPath
                if (!realPath.isNullOrEmpty()) {
                    if (!File(localBgmInfo.realPath).exists()) {
                        return
                    }
                    LogUtil.i(logTag, "添加本地音乐")
                    val clip = bgmTrack.addClip(localBgmInfo.realPath, 0L)
                    // The same volume, looked up by playUrl, is used for both gain channels.
                    clip?.setVolumeGain(
                        CacheConfig.getVolume(bgmInfo!!.playUrl),
                        CacheConfig.getVolume(bgmInfo!!.playUrl)
                    )
                    showBgmTrack(localBgmInfo.realPath)
                }
                return
            }
            if (bgmInfo!!.type == 1) {
                LogUtil.i(logTag, "添加网络音乐")
                // The network clip is added on the IO dispatcher, and bgmInfo is read again when
                // the coroutine runs, not when it is launched.
                GlobalScope.launch(Dispatchers.IO) {
                    val playUrl = bgmInfo?.playUrl ?: return@launch
                    bgmTrack.addClip(playUrl, 0L)
                }
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            clearBgmTrack()
        }
    }

    fun updateCurrentTimeText() {
        (mBinding as ActVideoeditingBinding).tvCurrentPlaytime.text =
            TimeFormatUtil.formatMinSec(currentPosition / 1000)
        getSteamViewModel().updateCurrentTime(currentPosition)
    }

    // 有未保存的编辑时，先询问是否保存到草稿
    override fun finish() {
        // The prompt appears only when a draft history exists and there are unsaved edits. In that
        // case this returns without closing, and closing is left to the confirm handler.
        if (draftHistory != null && needSaveDraft) {
            val dialog = ReturnPromptDialog(this)
            dialog.setContent("返回页面", "是否保存视频编辑内容到草稿？", "保存")
            dialog.setOnConfirmClickListener { onSaveDraftConfirmed() }
            dialog.show()
            return
        }
        super.finish()
    }

    override fun getBundleExtras(extras: Bundle?) {
        val viewModel = mViewModel as VideoEditingVModel
        // From TIRAMISU on, the typed getParcelable overload is used. On both paths a missing
        // "channel_info_key" extra throws a NullPointerException, so the activity must be started
        // with it.
        viewModel.channelInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras?.getParcelable("channel_info_key", ChannelInfo::class.java)!!
        } else {
            extras?.getParcelable<ChannelInfo>("channel_info_key")!!
        }

        // The stream view model gets the same ChannelInfo instance as the editing view model.
        getSteamViewModel().channelInfo = (mViewModel as VideoEditingVModel).channelInfo

        // 获取渠道 Token 并保存
        val strToken = (mViewModel as VideoEditingVModel).channelInfo.token
        NvModuleManager.changeUserToken(strToken)
        // The token is stored as Gson JSON, so a string is saved with quotes and readers must
        // decode it with Gson.
        MMKV.defaultMMKV().encode("UserToken", Gson().toJson(strToken))

        Logger.debug("channelInfo:" + (mViewModel as VideoEditingVModel).channelInfo)
    }

    override fun getContentViewLayoutID(): Int = R.layout.act_videoediting

    override fun initLiveDataObserve() {
        (mViewModel as VideoEditingVModel).getWorksInfoByReDraw.observe(this) { onWorksInfoLoaded(it) }
        (mViewModel as VideoEditingVModel).loadLocalData.observe(this) { onLoadResult(it) }
    }

    override fun initRequestData() {
        (mViewModel as VideoEditingVModel).loadWorkInfo(WeakReference(this))
    }
}
