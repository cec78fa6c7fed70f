package com.syvavan.clip.module.ui.act

import app.music.adapter.BottomMenuAdapter
import app.music.adapter.ImgTimelineAdapter
import app.music.adapter.ImgTimelineAdapter2
import app.music.adapter.SrtTimelineAdapter
import app.music.adapter.TimelineSrtAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import blur.QualityAdjustmentUI
import app.util.ClickDebouncer
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.view.CenterLayoutManager
import com.syvavan.libcore.base.BaseActivity
import com.meicam.sdk.NvsAudioTrack
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.cynevel.lib.utils.Bar2Utils
import com.cynevel.lib.utils.LogUtil
import app.transition.MultiClickHelper
import history.HistoryDrive
import io.reactivex.Observable
import java.io.File
import com.syvavan.clip.module.util.GsonUtil
import app.clip.glue.BlurSettingListener
import app.clip.glue.CaptionDataObserver
import listener.DrawRectClickHandler
import app.clip.glue.EditingHolder
import app.clip.glue.FontScaleListener
import app.clip.glue.ImgStrSyncScrollListener
import app.clip.glue.ImgTimelineScrollListener
import listener.ProxyController
import listener.RectScaleListener
import listener.SrtMenuClickListener
import listener.StickerMuteHandler
import app.clip.glue.StrTimelineScrollListener
import listener.TouchDrag2
import app.editor.ui.UiControlDispatcher
import app.editor.MenuAction
import app.editor2.ObservableSchedulers
import app.subtitle.MmkvStore
import R.ValueHolder
import app.editor.ui.BottomMenuUI
import ui.FloatingUiComposer
import ui.PlayerControlUI
import ui.SubtitleControl
import ui.SubtitlePanelUI
import ui.ToneMenuUI

/**
 * 视频编辑页
 */
class VideoEditingAct : BaseActivity<ActVideoeditingBinding, VideoEditingVModel>(),
    View.OnClickListener {
    private val logTag = javaClass.simpleName
    lateinit var nsvSteamViewModel: NvsSteamViewModel
    var hasVideoTrack = false
    var streamingContext: NvsStreamingContext? = null//视频编辑控制器，管理 timeline
    lateinit var timeline: NvsTimeline
    var audioTrack: NvsAudioTrack? = null//音频轨道
    lateinit var draftBean: CartoonDraft//草稿箱子
    var isPlaying = false
    var isFullScreen = false
    var needLoad = false
    var currentCaption: NvsTimelineCaption? = null
    var bgmInfo: BgmInfoWrapper? = null
    var canvasWidth = 0
    var canvasHeight = 0
    private val initialPosition = 0
    var scrollSource = 0
    private var baseDensity = 0.0f
    private var baseScaledDensity = 0.0f

    /**
     * 初始化视图
     */
    override fun ActVideoeditingBinding.initView() {
        //状态栏颜色
        setStatusBarColor()

        //字幕控制器
        subtitleUI = SubtitleControl(
            mBinding.drawRect,
            mBinding.drawRectContainer,
            mBinding.liveWindow,
            nsvSteamViewModel
        )
        // 底部菜单UI控制
        bottomMenuUI = BottomMenuUI(this)
        // 字幕样式UI控制器
        subTitleStyleChangeUI =
            ToneMenuUI(mBinding, this@VideoEditingAct)
        captionPanel = SubtitlePanelUI(mBinding)
        // 视频播放UI控制器
        videoPlayUI = PlayerControlUI(
            mBinding.drawRect,
            mBinding.liveWindow,
            nsvSteamViewModel,
            this@VideoEditingAct
        )
        // 模糊UI控制器
        blurSettingUI = QualityAdjustmentUI(mBinding.viewStubBlur, this@VideoEditingAct)

        // UI浮动控件容器
        videoEditingUIControl = FloatingUiComposer(mBinding.drawRectContainer, videoPlayUI)
        // The subtitle layer is loaded into the composer before HistoryDrive is built on top of
        // it.
        videoEditingUIControl.loadUiLayer(subtitleUI)
        // 撤销重做管理
        editControlUI = HistoryDrive(videoEditingUIControl)

        //全屏按钮
        mBinding.ivFull.isEnabled = false

        // 时间轴每微秒对应的像素宽度
        if (ValueHolder.pixelPerMicros == 0.0) {
            var screenWidth = 0
            val appContext = NvModuleManager.applicationContext
            if (appContext != null) {
                val metrics = DisplayMetrics()
                val windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.defaultDisplay.getMetrics(metrics)
                screenWidth = metrics.widthPixels
            }
            // Ten seconds of timeline span the screen width. For example, 1080 px / 10 / 1,000,000
            // = 0.000108 px per microsecond, which is 108 px per second. Without an application
            // context the value stays 0.0 and is computed again on the next initView.
            ValueHolder.pixelPerMicros = (screenWidth / 10.0f / 1000000.0f).toDouble()
        }

        //时间轴
        initTimelines()
        //底部菜单
        initBottomMenu()
        // The shared streaming context is fetched only after the timelines and bottom menu exist.
        streamingContext = NvsStreamingContext.getInstance()
        //初始化
        initListeners()
    }

    /**
     * The draft is emitted on an IO thread and delivered to CaptionDataObserver on the main
     * thread.
     */
    private fun loadWorks() {
        Observable.create(::emitDraft).compose(ObservableSchedulers.ioToMain())
            .subscribe(CaptionDataObserver(this))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        Bar2Utils.transparentStatusBar(this)
        Bar2Utils.setNavBarVisibility(this, false)
        val application = getApplication()
        val displayMetrics = application.resources.displayMetrics
        // 仅首次注册监听，避免重复添加
        if (baseDensity == 0.0f) {
            // The system values are captured before the lines below overwrite the same metrics, so
            // the font-scale ratio is worked out from the original density.
            baseDensity = displayMetrics.density
            baseScaledDensity = displayMetrics.scaledDensity
            application.registerComponentCallbacks(FontScaleListener(this, application))
        }

        //设计稿宽度
        val designWidth =
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 375.0f else 720.0f
        LogUtil.i(logTag, "像素密度designDensity:$designWidth")
        // Scales the layout to a fixed design width: 375 in portrait, 720 in landscape. For
        // example, a 1080 px wide portrait screen gives 1080 / 375 = 2.88, so 1 dp becomes 2.88
        // px.
        val targetDensity = displayMetrics.widthPixels /
                (if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 375.0f else 720.0f)
        LogUtil.i("TAG", "targetDensity:$targetDensity")
        // Keeps the user's font scale. For example, with a system density of 3.0 and a scaled
        // density of 3.3, the result is 3.3 / 3.0 * 2.88 = 3.168.
        val targetScaledDensity = baseScaledDensity / baseDensity * targetDensity
        // The value is truncated to an int, so 160 * 2.88 = 460.8 becomes 460.
        val targetDensityDpi = (160 * targetDensity).toInt()
        displayMetrics.density = targetDensity
        displayMetrics.scaledDensity = targetScaledDensity
        displayMetrics.densityDpi = targetDensityDpi
        // The activity's metrics are updated as well as the application's, so dp conversions
        // through either Resources use the same density.
        val dm = resources.displayMetrics
        dm.density = targetDensity
        dm.scaledDensity = targetScaledDensity
        dm.densityDpi = targetDensityDpi

        //清空素材缓存
        NvsSteamConfigRepository.instance.cache.clear()
        nsvSteamViewModel = ViewModelProvider(this).get(NvsSteamViewModel::class.java)

        // Runs after the density override and after nsvSteamViewModel is obtained. initView reads
        // nsvSteamViewModel, so the view model must already exist at this point.
        super.onCreate(savedInstanceState)
        LogUtil.i(logTag, "onCreate")
    }

    //----------------------------------------------------------以下为时间轴和底部菜单相关的-------------------------------------------------------------
    private lateinit var imgAdapter: ImgTimelineAdapter2

    private lateinit var imgLayoutManager: CenterLayoutManager
    private lateinit var srtAdapter: SrtTimelineAdapter
    private lateinit var srtLayoutManager: CenterLayoutManager

    private lateinit var audioAdapter: TimelineSrtAdapter
    private lateinit var audioLayoutManager: CenterLayoutManager
    private lateinit var transitionAdapter: ImgTimelineAdapter
    private lateinit var transitionLayoutManager: CenterLayoutManager

    /**
     * One scroll listener per synced timeline. Slots 0 to 2 are filled and attached in
     * initTimelines.
     */
    private val listeners = arrayOfNulls<RecyclerView.OnScrollListener>(3)

    @SuppressLint("WrongConstant", "NotifyDataSetChanged")
    private fun initTimelines() {
        // 初始化图片时间轴
        imgAdapter = ImgTimelineAdapter2(this, ::onImageTimelineUpdate)
        imgAdapter.rateWidth = canvasWidth
        imgAdapter.rateHeight = canvasHeight
        imgAdapter.editorHost = EditingHolder(this)
        imgAdapter.rateWidth = canvasWidth
        imgAdapter.rateHeight = canvasHeight
        imgLayoutManager = CenterLayoutManager(this)
        mBinding.rvImgtimeline.apply {
            layoutManager = imgLayoutManager
            adapter = imgAdapter
        }

        // 初始化字幕时间轴
        srtAdapter = SrtTimelineAdapter(
            this,
            ::onSrtItemDeleted
        )
        srtAdapter.onMenuItemClick = SrtMenuClickListener(this)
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

        // Runs before the scroll listeners are attached.
        syncAdapterTime()

        // 监听器，同步3者的滚动
        listeners[0] = ImgTimelineScrollListener(this)
        listeners[1] = StrTimelineScrollListener(this)
        listeners[2] = ImgStrSyncScrollListener(this)
        mBinding.rvStrtimeline.addOnScrollListener(listeners[0]!!)
        mBinding.rvImgtimeline.addOnScrollListener(listeners[1]!!)
        mBinding.rvAudiotimeline.addOnScrollListener(listeners[2]!!)
        val mmwMusic =
            MmkvStore.readMmkvString(
                BgmInfoWrapper::class.java,
                "clazz",
                "cartoonBgmInfo"
            )

        // Stays null when nothing is stored under the key.
        bgmInfo = if (mmwMusic != null) {
            GsonUtil.fromJson(mmwMusic, BgmInfoWrapper::class.java)
        } else null

    }


    @SuppressLint("WrongConstant")
    private fun initBottomMenu() {
        // 初始化底部菜单
        mBinding.rvBottomMenu.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        bottomAdapter = BottomMenuAdapter(
            this,
            mViewModel.bottomMenuList(),
            ::onEditOptionSelected
        )
        mBinding.rvBottomMenu.adapter = bottomAdapter
    }

    lateinit var bottomMenuUI: BottomMenuUI
    lateinit var subTitleStyleChangeUI: ToneMenuUI
    lateinit var captionPanel: SubtitlePanelUI

    private lateinit var subtitleUI: SubtitleControl
    private lateinit var videoPlayUI: PlayerControlUI
    private lateinit var blurSettingUI: QualityAdjustmentUI

    private lateinit var editControlUI: HistoryDrive
    private lateinit var videoEditingUIControl: FloatingUiComposer

    lateinit var bottomAdapter: BottomMenuAdapter

    /**
     * 初始化视图监听
     */
    private fun initListeners() {
        mBinding.frameStrBack.setOnClickListener(this)
        mBinding.frameTitleBack.setOnClickListener(this)
        mBinding.linearSrtEdit.setOnClickListener(this)
        mBinding.layoutTitle.setOnClickListener(this)
        mBinding.ivBack.setOnClickListener(::onBackClick)

        subtitleUI.vEditor = UiControlDispatcher(this)
        bottomMenuUI.vEditor = ProxyController(this)

        subTitleStyleChangeUI.javaClass
        mBinding.drawRectContainer.setOnRectScaleListener(RectScaleListener())
        mBinding.drawRect.setOnTouchListener(TouchDrag2(this))
        mBinding.drawRect.setDrawRectClickListener(DrawRectClickHandler())
        mBinding.drawRect.setStickerMuteListenser(StickerMuteHandler())
        videoPlayUI.listener = BlurSettingListener(this)

        // A 500 ms debounce keeps quick repeated taps on play, full screen, undo, redo and export
        // from firing the action more than once.
        ClickDebouncer.setDebouncedClickListener(500L, ::onPlayClick, mBinding.ivPlay)
        ClickDebouncer.setDebouncedClickListener(500L, ::onFullScreenClick, mBinding.ivFull)
        ClickDebouncer.setDebouncedClickListener(500L, ::onUndoClick, mBinding.imgCancelPre)
        ClickDebouncer.setDebouncedClickListener(500L, ::onRedoClick, mBinding.imgCancelNext)
        ClickDebouncer.setDebouncedClickListener(500L, ::onExportClick, mBinding.btnExport)

        // Once videoPlayUI invokes this callback, it sets up the draw-rect listeners.
        videoPlayUI.callback = ::setupDrawRectListeners

        MultiClickHelper.setOnMultiClickListener(::onTitleMultiClick, mBinding.layoutTitle)
        MultiClickHelper.setOnMultiClickListener(::onOperationMultiClick, mBinding.layoutOtheroperation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every branch below writes into draftBean, so results that arrive before the draft is
        // loaded are ignored.
        if (!::draftBean.isInitialized) {
            return
        }
        if (requestCode == 123456 && resultCode == RESULT_OK) {
            // 更换封面
            try {
                val path = data?.getStringExtra("/app/path")
                // An empty path, or one whose file does not exist, keeps the current cover.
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
            handlePickResult(data)
        } else if (resultCode == 1002) {
            // 用视频替换选中的图片片段
            try {
                // Without video data the selected clip is left unchanged.
                val videoData = data?.getParcelableExtra<VideoData>("videoData") ?: return
                imgAdapter.checkSelection()
                // selectedIndex is one ahead of imgList, so adapter selection 1 maps to
                // imgList[0].
                val index = imgAdapter.selectedIndex - 1
                val clip = draftBean.imgList?.get(index)
                clip?.type = 1
                clip?.path = videoData.path
                // Trim points are multiplied by 1000. For example, a trimIn of 2500 is stored as
                // 2,500,000.
                clip?.trimIn = videoData.trimIn * 1000
                clip?.trimOut = videoData.trimOut * 1000
                imgAdapter.notifyItemChanged(index)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Dispatch by view id. Leaving the subtitle panel resets the bottom menu first and then hides
     * the panel.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.frame_str_back) {
            bottomMenuUI.setBottomState(MenuAction.BottomMenu)
            this.toggleSrtPanel(false)
        } else if (view.id == R.id.frame_title_back) {
            this.hideBottomMenus()
        } else if (view.id == R.id.linear_srt_edit) {
            this.showSubtitleEditor()
        }
    }
}
