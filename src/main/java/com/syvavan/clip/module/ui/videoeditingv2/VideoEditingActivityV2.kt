/*
 * Hosts a video editing screen that drives the shared NvsSteamManager timeline, its preview view
 * and a set of caption, blur and playback controllers. View models are fetched in onCreate before
 * super.onCreate, because initView passes them into the controllers and then registers those
 * controllers with one UiControlDispatcher, while initListener wires their callbacks and touch
 * handling. createTimeline builds the timeline once and sizes the preview frame to its aspect
 * ratio. loadCartoonDraft pushes a draft into both view models and seeds the edit history. The
 * playback position is saved in onPause and replayed after onRestart, and onBottomMenuSelected
 * routes each EditFeature to its popup or dialog.
 */
package com.syvavan.clip.module.ui.videoeditingv2

import app.playback.PlaybackControls
import app.caption.CaptionEditor
import app.caption.CaptionGestureHandler
import app.caption.HistoryCaptionEditor
import app.caption.BlurController
import app.editing2.TimelinePrepareListener
import app.editing2.BlurPanelCallback
import app.editing2.DebugModeConfirmListener
import app.editing.callback.VolumeController
import app.editing.callback.BottomMenuHolder
import app.editing.callback.EditFeature
import app.editing.callback.SpecialEffectListener
import app.editing.callback.BorderConfigListener
import app.editing.callback.FilterConfigListener

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.databinding.ActivityBaseVideoEditingV2Binding
import com.syvavan.clip.module.databinding.ItemTitleModificationBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.dialog.ConfirmCancelDialog
import com.syvavan.clip.module.ui.dialog.VideoVolumeAdjustmentDialog
import com.syvavan.clip.module.ui.secondreation.SecondVideoExportActivity
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.syvavan.clip.module.ui.videoeditingv2.dialog.FrameDrawDialog
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil

import java.io.File
import kotlin.jvm.internal.Ref

import app.music.adapter.ImgTimelineAdapter2
import app.model2.TimelineHandles
import app.transition.MultiClickHelper
import app.editor.ui.UiControlDispatcher
import app.editor.ui.VideoBlurController
import app.lifecycle.BlurSettingController

open class VideoEditingActivityV2 : BaseActivity<ActivityBaseVideoEditingV2Binding>() {

    /**
     * Same instance as videoEditingViewModelV2; onCreate assigns both from one ViewModelProvider
     * lookup.
     */
    lateinit var viewModel: VideoEditingViewModelV2
    lateinit var nvsSteamViewModel: NvsSteamSecondRationViewModel
    /**
     * Starts false and is set to true only by loadCartoonDraft; nothing else in this class resets
     * it.
     */
    var hasEditingData = false
    /**
     * Playback position stored in onPause and used by previewTimeline after onRestart; stays 0
     * until the first pause.
     */
    private var timestamp: Long = 0L
    lateinit var itemTitleModificationBinding: ItemTitleModificationBinding
    private val logTag = "VideoEditingActivityV2"
    /**
     * Default timeline size used by createTimeline when it gets no width and height pair; an
     * override replaces both fields.
     */
    private var resolutionWidth = 1440
    private var resolutionHeight = 1080

    lateinit var videoEditingViewModelV2: VideoEditingViewModelV2

    lateinit var videoPlayUI: VideoBlurController

    lateinit var wipeOffCaptionUI: BlurController

    lateinit var bottomMenuHolder: BottomMenuHolder

    lateinit var blurSettingController: BlurSettingController

    lateinit var captionUI: CaptionEditor

    lateinit var playerFunction: PlaybackControls

    lateinit var videoEditingUIControl: UiControlDispatcher


    override fun initData() {

    }

    /**
     * Builds every controller from viewBinding and the two view models, so those fields must
     * already be assigned when this runs. videoPlayUI is passed to the dispatcher's constructor
     * and is also added as a control, alongside captionUI, wipeOffCaptionUI and playerFunction.
     */
    override fun initView() {

        bottomMenuHolder = BottomMenuHolder(this)
        itemTitleModificationBinding = viewBinding.titleModification
        playerFunction = PlaybackControls(viewBinding.imageViewPlay, viewBinding.sbStrength, viewBinding.tvCurrentTime, viewBinding.tvDurationTime, this)
        blurSettingController = BlurSettingController(viewBinding.viewStubBlur, this)
        captionUI = CaptionEditor(viewBinding.drawRect, viewBinding.drawRectContainer, viewBinding.ivVideo, nvsSteamViewModel, viewModel, bottomMenuHolder, this, itemTitleModificationBinding)

        videoPlayUI = HistoryCaptionEditor(viewBinding.drawRect, viewBinding.ivVideo, nvsSteamViewModel, this, viewModel)

        wipeOffCaptionUI = BlurController(viewBinding.drawRect, viewBinding.ivVideo, nvsSteamViewModel, this, viewModel)

        videoEditingUIControl = UiControlDispatcher(viewBinding.drawRectContainer, videoPlayUI)
        videoEditingUIControl.addUiControl(videoPlayUI)
        videoEditingUIControl.addUiControl(captionUI)
        videoEditingUIControl.addUiControl(wipeOffCaptionUI)
        videoEditingUIControl.addUiControl(playerFunction)
        viewBinding.btnMainTop.text = "导出"

        // The export button's background resource depends on NvModuleManager.isFilm().
        if (NvModuleManager.isFilm()) {
            viewBinding.btnMainTop.setBackgroundResource(R.mipmap.bg_button1)
        } else {
            viewBinding.btnMainTop.setBackgroundResource(R.drawable.bg_radius_deep_primary_d8)
        }
    }

    /**
     * 显示或隐藏播放控制
     */
    fun setPlayerFunctionVisible(visible: Boolean) {
        // When controlsRoot is null, nothing changes.
        playerFunction.controlsRoot?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Acts only for request code 123456 with RESULT_OK. The returned path must be non-empty and
     * name an existing file before updateCover runs; any exception is printed and swallowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123456) {
            if (resultCode == RESULT_OK) {
                try {
                    val outputPath = data?.getStringExtra("/app/path")

                    //不存在文件
                    if (outputPath.isNullOrEmpty() || !File(outputPath).exists()) {
                        return
                    }
                    updateCover(outputPath)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The window gets a transparent background with no dim and keeps the screen on. The view
     * models are assigned before super.onCreate because initView reads these lateinit fields and
     * would throw if it ran before they were set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setDimAmount(0f)
        viewModel = ViewModelProvider(this).get(VideoEditingViewModelV2::class.java)
        nvsSteamViewModel = ViewModelProvider(this)[NvsSteamSecondRationViewModel::class.java]
        videoEditingViewModelV2 = viewModel
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
    }

    /**
     * The export button opens SecondVideoExportActivity with no extras, and back finishes the
     * activity. A TimelinePrepareListener is added to the NvsSteamManager singleton on every call.
     */
    override fun initListener() {
        viewBinding.btnMainTop.setOnClickListener {
            startActivity(Intent(this, SecondVideoExportActivity::class.java))
        }
        viewBinding.ivBack.setOnClickListener {
            finish()
        }
        NvsSteamManager.getInstance().addOnNvsSteamStateListener(TimelinePrepareListener(this))
        videoPlayUI.listener = BlurPanelCallback(this)
        // Gives the caption draw area its touch handler at startup; the two callbacks below
        // install a new handler from the same captionUI.
        captionUI.drawRect.setOnTouchListener(CaptionGestureHandler(captionUI))

        // The caption touch handler is installed again only when the reported index equals this
        // controller's own drawRectIndex.
        wipeOffCaptionUI.callback = { index ->
            if (index == wipeOffCaptionUI.drawRectIndex) {
                captionUI.drawRect.setOnTouchListener(CaptionGestureHandler(captionUI))
            }
        }

        // Same rule as the wipe-off callback, checked against videoPlayUI's own drawRectIndex.
        videoPlayUI.callback = { index ->
            if (index == videoPlayUI.drawRectIndex) {
                captionUI.drawRect.setOnTouchListener(CaptionGestureHandler(captionUI))
            }
        }

        // A multi-click on the toolbar opens a confirm dialog, and DebugModeConfirmListener
        // handles its confirm action.
        MultiClickHelper.setOnMultiClickListener({
            val dialog = ConfirmCancelDialog(this)
            dialog.setContent("是否开启调试模式?")
            dialog.setOnDialogConfirmListener(DebugModeConfirmListener())
            dialog.show()
        }, viewBinding.rlToolbar)
    }

    /**
     * Destroys the NvsSteamManager singleton along with the activity; createTimeline returns early
     * only while its timeline is non-null.
     */
    final override fun onDestroy() {
        super.onDestroy()
        NvsSteamManager.getInstance().destroy()
    }

    final override fun onPause() {
        super.onPause()
        timestamp = NvsSteamManager.getInstance().getTimestamp()
    }

    /**
     * Reconnects the preview view to the manager, then replays the position saved in onPause after
     * a 100 ms delay on the main thread.
     */
    final override fun onRestart() {
        super.onRestart()
        NvsSteamManager.getInstance().connect(viewBinding.ivVideo)
        Global.getMainThreadHandler().postDelayed({
            previewTimeline()
        }, 100)
    }

    final override fun onResume() {
        super.onResume()
        // Called on the class rather than on getInstance(), each time the activity resumes.
        NvsSteamManager.stateInit()
    }

    final override fun createViewBinding(): ActivityBaseVideoEditingV2Binding {
        return ActivityBaseVideoEditingV2Binding.inflate(layoutInflater)
    }

    override fun onViewReady() {

    }

    /**
     * The true argument is passed unchanged to preview together with the saved timestamp.
     */
    private fun previewTimeline() {
        NvsSteamManager.getInstance().preview(timestamp, true)
    }


    /**
     * Returns at once if the manager already has a timeline; in that case the resolution arguments
     * are ignored and the preview frame is not resized. A size is applied only when both width and
     * height are non-null.
     */
    fun createTimeline(resolutionWidth: Int? = null, resolutionHeight: Int? = null) {
        if (NvsSteamManager.getInstance().timeline != null) return
        if (resolutionWidth != null && resolutionHeight != null) {
            this.resolutionWidth = resolutionWidth
            this.resolutionHeight = resolutionHeight
        }
        NvsSteamManager.getInstance().create(this, this.resolutionWidth, this.resolutionHeight)
        // Publishes the new timeline through TimelineHandles, then connects the preview view to
        // the manager.
        TimelineHandles.timeline = NvsSteamManager.getInstance().timeline
        NvsSteamManager.getInstance().connect(viewBinding.ivVideo)
        LogUtil.i(logTag, "createTimeLine: resolutionWidth:$resolutionWidth, resolutionHeight:$resolutionHeight")
        // The frame width comes from the container's measured height scaled by the aspect ratio.
        // For example, a 900 px height at 1440x1080 gives a width of 900 / 1080 * 1440 = 1200. If
        // the container has not been measured yet, the height is 0 and the width becomes 0 too.
        var flVideoContainerHeight = viewBinding.flVideoContainer.measuredHeight
        var flVideoContainerWidth = (flVideoContainerHeight.toFloat() / this.resolutionHeight * this.resolutionWidth).toInt()
        //获取屏幕的宽度
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        // When the width exceeds the screen, it is clamped and the height recomputed. With a 1080
        // px screen, 1200 becomes 1080 and the height becomes 1080 / 1440 * 1080 = 810.
        if (flVideoContainerWidth > screenWidth) {
            flVideoContainerWidth = screenWidth
            flVideoContainerHeight = (flVideoContainerWidth.toFloat() / this.resolutionWidth * this.resolutionHeight).toInt()
        }
        viewBinding.flVideo.layoutParams = viewBinding.flVideo.layoutParams.apply {
            this.width = flVideoContainerWidth
            this.height = flVideoContainerHeight
        }
        viewBinding.flVideo.requestLayout()
    }

    /**
     * Copies the draft's localId, title and optional taskId into the view models and the caption
     * UI. It then hands the draft to the editing view model and observes the effect config load.
     */
    fun loadCartoonDraft(cartoonDraft: CartoonDraft) {
        LogUtil.i(logTag, "setVideoEditingData: ${cartoonDraft.imgList?.size ?: "null"}")
        hasEditingData = true
        nvsSteamViewModel.localId = cartoonDraft.localId
        // When taskId is null, neither channelInfo nor taskId is touched, so any earlier values
        // remain.
        cartoonDraft.taskId?.let {
            nvsSteamViewModel.channelInfo = ChannelInfo(
                "", it
            )
            nvsSteamViewModel.taskId = it
        }
        captionUI.titleText = cartoonDraft.title
        videoEditingViewModelV2.setVideoEditingData(cartoonDraft)
        // A registration is added with this activity as lifecycle owner each time this method
        // runs.
        nvsSteamViewModel.loadSecondVideoFxConfig().observe(this, Observer {
            // On success with a config, the wipe-off config is stored on wipeOffCaptionUI, applied
            // and recorded with isAdd = false. The success path then records a history entry with
            // isAdd = true, with or without a config. An error records only the isAdd = true
            // entry, and a result that is neither success nor error records nothing.
            if (it.isSuccess) {
                val secondConfig = it.data as JalleDexConfig?
                secondConfig?.let { config ->
                    wipeOffCaptionUI.blurConfig2 = config.videoWipeOffConfig
                    nvsSteamViewModel.updateWipeOff(wipeOffCaptionUI.blurConfig2, true)
                    viewModel.addHistory(videoWipeOffConfig = config.videoWipeOffConfig, isAdd = false)
                }

                viewModel.addHistory(isAdd = true)
            } else if (it.isError) {
                viewModel.addHistory(isAdd = true)
            }
        })
    }

    /**
     * Open so subclasses can change how a picked cover path is applied; the base version forwards
     * it to the editing view model.
     */
    open fun updateCover(outputPath: String) {
        videoEditingViewModelV2.updateCover(outputPath)
    }


    /**
     * Matches on the enum constant's name rather than the constant itself. Features without a
     * branch do nothing.
     */
    fun onBottomMenuSelected(bottom: EditFeature, imgTimelineAdapter2: ImgTimelineAdapter2?) {
        when (bottom.name) {
            EditFeature.SUBTITLE.name -> {
                bottomMenuHolder.activity.captionUI.showSubtitleDialog()
            }

            EditFeature.TITLE.name -> {
                bottomMenuHolder.activity.captionUI.showTitleDialog()
            }

            // The adapter first selects the clip at the playhead, and the method returns if it is
            // null. The target is the adapter's previous clip, else the first clip, else null,
            // which is passed through to the popup and its listener. STICKER, Border and FILTER
            // share this selection and differ only in the popup's Int argument and the listener
            // class.
            EditFeature.STICKER.name -> {
                imgTimelineAdapter2?.selectClipAtPlayhead()
                val adapter = imgTimelineAdapter2 ?: return
                var clip = adapter.getPreviousClip()
                val clipList = adapter.clipList
                if (clip == null && clipList.isNotEmpty()) clip = clipList[0]
                bottomMenuHolder.showFilterPopup(
                    clip,
                    2,
                    SpecialEffectListener(
                        imgTimelineAdapter2, bottomMenuHolder, Ref.ObjectRef<CartoonImgClip?>().apply { element = clip }
                    )
                )
            }

            EditFeature.Border.name -> {
                imgTimelineAdapter2?.selectClipAtPlayhead()
                val adapter = imgTimelineAdapter2 ?: return
                var clip = adapter.getPreviousClip()
                val clipList = adapter.clipList
                if (clip == null && clipList.isNotEmpty()) clip = clipList[0]
                bottomMenuHolder.showFilterPopup(
                    clip,
                    3,
                    BorderConfigListener(
                        imgTimelineAdapter2, bottomMenuHolder, Ref.ObjectRef<CartoonImgClip?>().apply { element = clip }
                    )
                )
            }

            EditFeature.FILTER.name -> {
                imgTimelineAdapter2?.selectClipAtPlayhead()
                val adapter = imgTimelineAdapter2 ?: return
                var clip = adapter.getPreviousClip()
                val clipList = adapter.clipList
                if (clip == null && clipList.isNotEmpty()) clip = clipList[0]
                bottomMenuHolder.showFilterPopup(
                    clip,
                    1,
                    FilterConfigListener(
                        imgTimelineAdapter2, bottomMenuHolder, Ref.ObjectRef<CartoonImgClip?>().apply { element = clip }
                    )
                )
            }

            EditFeature.MUSIC.name -> {
                bottomMenuHolder.showMusicPopup()
            }

            EditFeature.WIPE_OFF_CAPTION.name -> {
                bottomMenuHolder.activity.wipeOffCaptionUI.showBlur()
            }

            EditFeature.BLUR.name -> {
                bottomMenuHolder.showBackgroundSettingUI()
            }

            EditFeature.FRAME_EXTRACTION.name -> {
                FrameDrawDialog(bottomMenuHolder.activity).show()
            }

            // SPEED opens VideoVolumeAdjustmentDialog with the holder's bgmInfo and a new
            // VolumeController as its change listener.
            EditFeature.SPEED.name -> {
                val dialog = VideoVolumeAdjustmentDialog(bottomMenuHolder.bgmInfo, bottomMenuHolder.activity)
                dialog.onVolumeChangeListener = VolumeController()
                dialog.show()
            }
        }
    }

    /**
     * 展示一个子Fragment
     * @param fragment
     */
    fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.flFragment, fragment)
        transaction.commit()
    }


}
