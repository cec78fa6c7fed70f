/*
 * Plays a cartoon draft full screen on a Meicam timeline and, in export mode, compiles it to a
 * video file. The extras supply the draft, a task id and the mode. initView migrates the draft's
 * voice settings, then generateBgImage renders a white background image and hands a render task a
 * runnable that calls initTimeline. initTimeline sizes the preview frame, reuses or creates the
 * timeline held in TimelineHandles, and calls rebuildTimeline, which clears the single video track
 * and refills it with image clips, transitions, filters, effects, borders, subtitles and a title.
 * Playback callbacks feed updateProgress, which keeps playPosition in milliseconds for play,
 * seeking and the subtitle window, and compile callbacks end the export and enable replay and
 * sharing.
 */
package com.syvavan.clip.module.ui.act

import R.CommonUtils
import R.EditorUtils
import R.Logger
import R.MediaScanHelper
import R.ScreenUtil
import R.TimelineCompiler
import R.ToastUtil

import app.util.ClickDebouncer
import app.clip.glue.ExportCompileCallback
import app.clip.glue.FullScreenPlaybackCallback
import app.clip.glue.FullScreenSeekListener
import app.clip.glue.FullScreenTask
import app.clip.glue.MapPutListener
import app.clip.glue.PreviewPathObserver
import com.syvavan.clip.module.util.GsonUtil
import app.editor.ui.VideoBlurController
import app.editor2.TimeFormatUtil
import app.editor2.ObservableSchedulers
import app.model2.TimelineHandles
import app.subtitle.CaptionFactory
import app.subtitle.CaptionFactoryBuilder
import app.subtitle.CartoonEffectHelper
import app.subtitle.MmkvStore

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider

import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.ImageGeneratorInfo
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.SubtitleConfigBean
import com.syvavan.clip.module.bean.TimbreBean
import com.syvavan.clip.module.bean.TimbreInfo
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.databinding.ActFullscreenpreviewBinding
import com.syvavan.clip.module.ui.viewmodel.FullScreenPreviewVModel
import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel
import com.syvavan.clip.module.view.ImageGeneratorView
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.libcore.base.BaseActivity
import com.google.gson.Gson
import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.meicam.sdk.NvsVideoResolution
import com.meicam.sdk.NvsVideoTrack
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlin.math.max
import kotlin.math.roundToLong

/**
 * 视频预览和编译页面
 */
@Deprecated("废弃")
class FullScreenPreviewAct : BaseActivity<ActFullscreenpreviewBinding, FullScreenPreviewVModel>() {

    val TAG = "FullScreenPreviewAct"
    lateinit var streamingContext: NvsStreamingContext
    lateinit var draftBean: CartoonDraft
    var timeline: NvsTimeline? = null
    var currentCaption: NvsTimelineCaption? = null
    lateinit var blackImgPath: String
    /**
     * Output size used when the draft gives none. initTimeline overwrites it from
     * draftBean.ratioWidth/ratioHeight or ratioInfo.
     */
    var ratioWidth: Int = 1440
    var ratioHeight: Int = 1080
    /**
     * Playhead in milliseconds. updateProgress derives it from microsecond timestamps, and play
     * and seekTimeline multiply it by 1000 to get back to microseconds.
     */
    @JvmField var playPosition: Long = 0
    /**
     * Seconds passed to CartoonEffectHelper. initTimeline replaces it with
     * draftBean.effectDuration when that is non-null.
     */
    var effectDuration: Double = 0.8
    /**
     * Read from extras key "bundle_key2". It keys the MMKV subtitle and title configs, unlike
     * draftBean.taskId, which keys the subtitle config repository and the channel info.
     */
    var taskId: Long? = 0L
    var isPlaying = false
    /**
     * Microseconds per seekbar step, so one step is 0.1 s. For example, a 65,000,000 µs timeline
     * gives a seekbar max of 650.
     */
    @JvmField val progressUnit = 100000L

    // 当前选中的音色ID
    var currentTimbreId: Int = TimbreBean.default().id

    // 缓存的音色音频路径
    val timbrePaths = hashMapOf<Int, String>()

    /**
     * Index of the subtitle last used to refresh captions. -1 means none yet, so the first found
     * index always differs from it.
     */
    @JvmField var lastCaptionIndex = -1
    /**
     * Captions currently on the timeline, keyed by their index in draftBean.srtList.
     * updateCaptions keeps at most the current index and its two neighbours here.
     */
    val captionMap = hashMapOf<Int, NvsTimelineCaption>()

    /**
     * From extras key "bundle_key3". When true, the bottom controls stay hidden and initTimeline
     * starts compiling at once.
     */
    @JvmField var isExportMode: Boolean = false
    /**
     * Output file path. It is set only when TimelineCompiler.getCameraDir() returns non-null, and
     * shareVideo and onCompileFinished rely on it.
     */
    var compileVideoPath: String? = null
    /**
     * Wall-clock milliseconds when compiling started.
     */
    var compileStartTime = 0L

    //字幕配置
    var subtitleConfig: SubtitleConfigBean? = null
    //是否导出完成
    var isExportDone = false

    /**
     * Legacy single audio path from the draft. initView copies it into timbreInfo as either a
     * remote URL or a local path.
     */
    var audioPath: String? = null

    override fun getContentViewLayoutID(): Int = R.layout.act_fullscreenpreview

    lateinit var steamViewModel: NvsSteamViewModel
    /**
     * Requires a CartoonDraft under "bundle_key"; the !! throws if it is missing. From API 33 the
     * typed getParcelable overload is used, and older releases use the untyped one.
     */
    override fun getBundleExtras(extras: Bundle?) {
        draftBean = if (Build.VERSION.SDK_INT >= 33) {
            extras?.getParcelable("bundle_key", CartoonDraft::class.java)!!
        } else {
            extras?.getParcelable<CartoonDraft>("bundle_key")!!
        }
        taskId = extras!!.getLong("bundle_key2", 0)
        isExportMode = extras.getBoolean("bundle_key3", false)
        steamViewModel = ViewModelProvider(this)[NvsSteamViewModel::class.java]
        // The channel info carries draftBean.taskId as text, not the taskId field read from the
        // extras.
        steamViewModel.channelInfo = ChannelInfo("",draftBean.taskId.toString())
        Logger.debug("draftBean:${draftBean}")
        Logger.debug("draftId:${taskId}")
    }

    override fun ActFullscreenpreviewBinding.initView() {
        setStatusBarColor()
        if (!isExportMode) {
            mBinding.layoutBottom.visibility = View.VISIBLE
        }
        // Runs before timeline setup because rebuildTimeline and the caption code read
        // subtitleConfig?.subtitle and subtitleConfig?.head.
        this@FullScreenPreviewAct.subtitleConfig = NvsSteamConfigRepository.getOrCreateSubtitleConfig(draftBean.taskId.toString())
        LogUtil.i(TAG,"subtitleConfigBean subtitle:${subtitleConfig?.subtitle}  head:${subtitleConfig?.head}")
        // The streaming context is a process-wide singleton. Its callbacks are set here and
        // cleared in onDestroy.
        streamingContext = NvsStreamingContext.getInstance()
        ClickDebouncer.setDebouncedClickListener(500L, { onNarrowClick(it) }, mBinding.layoutNarrow)
        ClickDebouncer.setDebouncedClickListener(500L, { onPlayButtonClick(it) }, mBinding.ivPlay)
        mBinding.seekbar.setOnSeekBarChangeListener(FullScreenSeekListener(this@FullScreenPreviewAct))
        //----------------------------初始化音色--------------------------------------------
        // 原声配置
        if (draftBean.timbreInfo == null) {
            // Drafts without voice settings start on the default timbre with empty URL, path and
            // timbre path.
            draftBean.timbreInfo = TimbreInfo("", "", TimbreBean.default().id, "")
        }
        // 兼容已有草稿
        audioPath = draftBean.audioPath
        // A legacy audioPath starting with "http" fills only an empty originalAudioUrl. Any other
        // non-empty value counts as a local file in the next block.
        if (draftBean.timbreInfo?.originalAudioUrl.isNullOrEmpty() && !audioPath.isNullOrEmpty()) {
            if (audioPath!!.startsWith("http")) {
                draftBean.timbreInfo?.originalAudioUrl = audioPath!!
            }
        }
        if (draftBean.timbreInfo?.originalAudioPath.isNullOrEmpty() && !audioPath.isNullOrEmpty()) {
            if (!audioPath!!.startsWith("http")) {
                draftBean.timbreInfo?.originalAudioPath = audioPath!!
                // The local file becomes the current timbre's audio only when the current timbre
                // is the default one. Other timbres keep their own paths.
                if (draftBean.timbreInfo?.currentTimbreId == TimbreBean.default().id) {
                    draftBean.timbreInfo?.currentTimbrePath = audioPath!!
                }
            }
        }
        if (!draftBean.timbreInfo?.originalAudioPath.isNullOrEmpty()) {
            // The default timbre always maps to the original local audio when there is one.
            timbrePaths[TimbreBean.default().id] = draftBean.timbreInfo?.originalAudioPath!!
        }
        currentTimbreId = draftBean.timbreInfo?.currentTimbreId ?: TimbreBean.default().id
        // The current timbre's path is written last, so when currentTimbreId is the default id,
        // currentTimbrePath replaces the original path in timbrePaths.
        draftBean.timbreInfo?.currentTimbrePath?.let { timbrePaths[currentTimbreId] = it }
        //——————————————————————————————————————————————————————————————————————————————
        generateBgImage()

        // 绑定点击
        bindClickListeners()
    }

    override fun initLiveDataObserve() {
        // The controller is created only for its effect of binding the draw rectangle and live
        // window to steamViewModel. Nothing here keeps a reference to it.
        VideoBlurController(mBinding.drawRect, mBinding.liveWindow, steamViewModel, this)
    }

    override fun initRequestData() {
    }

    fun play() {
        if (timeline == null) return
        // Pausing first resets the state and icon, so a second play call restarts from
        // playPosition instead of stacking playback.
        pause()
        isPlaying = true
        mBinding.ivPlay.setImageResource(R.mipmap.icon_pause)
        // Start is playPosition converted to microseconds and clamped at 0. The end of -1 plays to
        // the end of the timeline. Example: playPosition 2500 starts at 2,500,000 µs.
        streamingContext.playbackTimeline(timeline, max(0L, playPosition * 1000), -1, 1, false, 0)
        mBinding.imageViewPlay.visibility = View.INVISIBLE
    }

    fun pause() {
        isPlaying = false
        mBinding.ivPlay.setImageResource(R.mipmap.icon_play)
        streamingContext.pausePlayback()
        // The large play overlay reappears on pause only in export mode, where it is used to
        // replay the compiled result.
        if (isExportMode) mBinding.imageViewPlay.visibility = View.VISIBLE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Export mode keeps its layout in every orientation.
        if (isExportMode) return

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBinding.tvEndLandscape.visibility = View.VISIBLE
            mBinding.tvStartLandscape.visibility = View.VISIBLE
            mBinding.layoutPortrait.visibility = View.GONE

            // Landscape pins the bottom bar to the bottom with a 12 dp margin and gives the
            // preview frame 16 dp margins. Portrait uses a 25 dp bottom margin.
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.setMargins(0, 0, 0, CommonUtils.dpToPx(this, 12))
            mBinding.layoutBottom.layoutParams = layoutParams

            val wrapParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            wrapParams.setMargins(CommonUtils.dpToPx(this, 16), CommonUtils.dpToPx(this, 16), CommonUtils.dpToPx(this, 16), CommonUtils.dpToPx(this, 16))
            mBinding.frame.layoutParams = wrapParams

            val frameParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            frameParams.setMargins(CommonUtils.dpToPx(this, 16), CommonUtils.dpToPx(this, 16), CommonUtils.dpToPx(this, 16), CommonUtils.dpToPx(this, 16))
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBinding.tvEndLandscape.visibility = View.GONE
            mBinding.tvStartLandscape.visibility = View.GONE
            mBinding.layoutPortrait.visibility = View.VISIBLE

            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.setMargins(0, 0, 0, CommonUtils.dpToPx(this, 25))
            mBinding.layoutBottom.layoutParams = layoutParams
        }
    }

    override fun onDestroy() {
        // The singleton context outlives this activity, so its callbacks, which hold this
        // instance, are cleared before destruction. The isInitialized check covers finishing
        // before initView ran.
        if (::streamingContext.isInitialized) {
            streamingContext.setPlaybackCallback(null)
            streamingContext.setPlaybackCallback2(null)
            streamingContext.setCompileCallback(null)
            streamingContext.setCompileCallback2(null)
        }
        super.onDestroy()
    }

    fun shareVideo() {
        // Nothing is shared until an export has set compileVideoPath.
        val file = File(compileVideoPath ?: return)
        // The authority must match the FileProvider declared for this package.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "video/mp4"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(intent, "Share video via"))
    }

    /**
     * 设置合成回调
     */
    fun setCompileCallbacks() {
        streamingContext.setCompileCallback(ExportCompileCallback(this))
        // Sends the finished or cancelled compile to onCompileFinished. Progress goes to
        // ExportCompileCallback.
        streamingContext.setCompileCallback2 { timeline, isCanceled -> onCompileFinished(timeline, isCanceled)
        }
    }

    fun bindClickListeners() {
        ClickDebouncer.setDebouncedClickListener(500L, { onPlayClick(it) }, mBinding.imageViewPlay)
        ClickDebouncer.setDebouncedClickListener(500L, { onPreviewClick(it) }, mBinding.liveWindow)
        ClickDebouncer.setDebouncedClickListener(500L, { onCompleteClick(it) }, mBinding.tvComplete)
        ClickDebouncer.setDebouncedClickListener(500L, { onShareClick(it) }, mBinding.tvShare)
    }

    fun removeAllVideoFx() {
        if (timeline == null) return
        // Removes the first timeline effect and recurses until none is left, so the recursion
        // depth equals the number of effects.
        val videoFx = timeline!!.firstTimelineVideoFx
        if (videoFx != null) {
            timeline!!.removeTimelineVideoFx(videoFx)
            removeAllVideoFx()
        }
    }

    fun setPlaybackCallbacks() {
        // Each playback timestamp in microseconds goes to updateProgress, which drives the clock
        // labels, the seekbar and playPosition.
        streamingContext.setPlaybackCallback2 { timeline: NvsTimeline, timestamp: Long ->
            updateProgress(
                timeline,
                timestamp
            )
        }
        streamingContext.setPlaybackCallback(FullScreenPlaybackCallback(this))
    }

    fun initTimeline() {
        // 从 draftBean 读取宽高
        val w = draftBean.ratioWidth
        val h = draftBean.ratioHeight
        // Draft sizes are used only when both are present and positive. Otherwise ratioInfo is
        // used when non-null, and the defaults of 1440 × 1080 remain when it is null.
        if (w != null && h != null && w > 0 && h > 0) {
            ratioWidth = w
            ratioHeight = h
        } else {
            draftBean.ratioInfo?.let { info ->
                ratioWidth = info.width
                ratioHeight = info.height
            }
        }

        // getCaptionSize returns the preview size in dp for this ratio. It is converted to pixels
        // for the frame that holds the live window.
        val (dpW, dpH) = EditorUtils.getCaptionSize(ratioWidth, ratioHeight)
        val lp = mBinding.frame.layoutParams
        lp.width = ScreenUtil.dpToPx(this, dpW.toFloat())
        lp.height = ScreenUtil.dpToPx(this, dpH.toFloat())
        mBinding.frame.layoutParams = lp
        ScreenUtil.dpToPx(this, dpW.toFloat())
        effectDuration = draftBean.effectDuration ?: 0.8
        if (!draftBean.imgList.isNullOrEmpty()) {
            // The first image and first subtitle are forced to start at 0. srtList.first() needs
            // at least one subtitle and throws on an empty list.
            draftBean.imgList?.first()?.run { start = 0.0 }
        }
        draftBean.srtList.first().apply {
            start = 0.0
            srt.start = 0.0
        }
        // draftBean.during is converted to Long and formatted as minutes:seconds for both end
        // labels.
        mBinding.tvEnd.text = TimeFormatUtil.formatMinSec(draftBean.during.toLong())
        mBinding.tvEndLandscape.text = TimeFormatUtil.formatMinSec(draftBean.during.toLong())

        val allNoEffect = draftBean.imgList?.all { it.effect == -1 } ?: true
        if (allNoEffect) draftBean.drawnType

        val width = ratioWidth
        val height = ratioHeight

        //----------------timeline创建------------------------------------------------------------
        if(TimelineHandles.timeline==null) {
            val videoEditRes: NvsVideoResolution = NvsVideoResolution().apply {
                // Width is rounded down to a multiple of 4 and height to a multiple of 2, for
                // example 1442 × 1081 becomes 1440 × 1080. The timeline runs at 30 fps with 44.1
                // kHz stereo audio.
                imageWidth = (width / 4) * 4
                imageHeight = (height / 2) * 2
                imagePAR = NvsRational(1, 1)
            }
            val videoFps = NvsRational(30, 1)
            val audioEditRes: NvsAudioResolution = NvsAudioResolution().apply {
                sampleRate = 44100
                channelCount = 2
            }
            val timeline = NvsStreamingContext.getInstance().createTimeline(
                videoEditRes,
                videoFps,
                audioEditRes,
                16
            )
            TimelineHandles.timeline = timeline
            TimelineHandles.videoTrack = timeline?.appendVideoTrack()
        }
        timeline=TimelineHandles.timeline!!
        //-------------------------------------------------------------------------
        streamingContext.connectTimelineWithLiveWindow(timeline, mBinding.liveWindow)
        setPlaybackCallbacks()
        // The preview build has no cover clip. In export mode the track is rebuilt again below
        // with the cover.
        rebuildTimeline(false)
        // Seeks to the stored playhead in microseconds so the live window shows a frame before
        // playback starts.
        streamingContext.seekTimeline(
            timeline,
            1000 * playPosition,
            1,
            2
        )
        // Seekbar max in 0.1 s steps, matching updateProgress.
        mBinding.seekbar.max = (timeline!!.duration / progressUnit).toInt()
        if (isExportMode) {
            mBinding.layoutTitle.visibility = View.VISIBLE
            mBinding.layoutExportDes.visibility = View.VISIBLE
            setCompileCallbacks()
            (TimelineCompiler.getCameraDir())?.also {
                compileVideoPath=it
                compileStartTime = System.currentTimeMillis()
                rebuildTimeline(true)
                if(!draftBean.isCloseSrt) {
                    // Captions from the preview build are removed so every subtitle can be added
                    // for the whole compile, instead of the three-caption window used during
                    // preview.
                    captionMap.forEach {
                        timeline?.removeCaption(it.value)
                    }
                    captionMap.clear()
                    val list = ArrayList<Srt>()
                    draftBean.srtList.forEachIndexed { index, timelineItem ->
                        list.add(timelineItem.srt.copy())
                    }
                    val coverPath = draftBean.coverPath
                    if (!coverPath.isNullOrEmpty()) {
                        // With a cover, the first subtitle starts at 10.0, matching the 10 * 1000
                        // cover clip added by rebuildTimeline(true).
                        list.first().start=10.0
                    }
                    list.forEachIndexed { index, srt ->
                        val srtConfigJson = MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", "cartoonSrtConfig_${taskId!!}")
                        val srtConfig = (if (srtConfigJson == null) null else GsonUtil.fromJson(srtConfigJson, SrtConfig::class.java))
                            ?: SrtConfig.srtDefaultByHeight(ratioHeight.toFloat())
                        CaptionFactory.appendSrtCaption(timeline!!, ratioWidth, srtConfig, list, index,subtitleConfig?.subtitle)
                    }
                }
                // Compiles the whole timeline, from 0 to its duration, into compileVideoPath.
                // Completion arrives through setCompileCallbacks.
                TimelineCompiler.compileTimeline(streamingContext, timeline!!, compileVideoPath!!, timeline!!.duration)
            }
            ClickDebouncer.setDebouncedClickListener(500L, { onBackClick(it) }, mBinding.ivBack)
            ClickDebouncer.setDebouncedClickListener(500L, { onShareTap(it) }, mBinding.ivShare)
        }
    }

    fun generateBgImage() {
        // Timeline setup is deferred until the background image has been rendered.
        val runnable = Runnable { initTimeline() }

        val info = ImageGeneratorInfo().also {
            // Pixels are converted to dp with rounding. For example, 1440 at density 3.0 gives 480
            // + 0.5, which truncates to 480. At this point ratioWidth/ratioHeight still hold the
            // values they had before initTimeline ran.
            val dpWidth = (ratioWidth / resources.displayMetrics.density + 0.5f).toInt().toFloat()
            val dpHeight = (ratioHeight / resources.displayMetrics.density + 0.5f).toInt().toFloat()
            it.size = floatArrayOf(dpWidth, dpHeight)
            it.bgColor = "#ffffff"
        }
        val view = ImageGeneratorView(this)
        val context = view.context
        // The scale is the design-dp factor times the screen density, so the view's pixel size is
        // dp × scale.
        view.scale = ScreenUtil.scaleDesignDp(context, 1.0f) * context.resources.displayMetrics.density
        view.handler = Handler(Looper.getMainLooper())
        view.pendingImages = ArrayList()
        val size = info.size
        if (size != null && size.size >= 2) {
            val scale = view.scale
            view.width = (size[0] * scale).toInt()
            // 高度先取整再缩放
            view.height = (scale * size[1].toInt()).toInt()
        }
        view.addLayer(view, info)
        view.renderPreview(FullScreenTask(this, runnable))
    }

    fun onCompileFinished(timeline: NvsTimeline?, isCanceled: Boolean) {
        // Runs for both finished and cancelled compiles. In both cases the export is marked done,
        // the result layout is shown and replay is enabled.
        isExportDone = true
        mBinding.tvProgress.text = "导出成功"
        mBinding.tvDes.visibility = View.GONE
        mBinding.layoutComplete.visibility = View.VISIBLE
        mBinding.imageViewPlay.visibility = View.VISIBLE
        if (!isCanceled) {
            // The save-path toast and the media scan happen only for a compile that was not
            // cancelled.
            streamingContext.setCompileConfigurations(null)
            MediaScanHelper.scanFile(compileVideoPath!!)
            // 提示保存路径
            val successTips = StringBuilder("保存路径:\n")
            successTips.append(compileVideoPath!!)
            Logger.error("successTips" + successTips)
            val tipsText = successTips.toString()
            val toast = ToastUtil.toast
            // One Toast is shared through ToastUtil.toast. It is created and centred on first use,
            // and later messages only replace its text.
            if (toast == null) {
                ToastUtil.toast = Toast.makeText(this@FullScreenPreviewAct.applicationContext, tipsText, Toast.LENGTH_SHORT)
                ToastUtil.toast!!.setGravity(Gravity.CENTER, 0, 0)
                val messageId = Resources.getSystem().getIdentifier("message", "id", "android")
                // Toast.view can be null, and then centring the system "message" TextView is
                // skipped.
                if (ToastUtil.toast!!.view != null) {
                    val messageView = ToastUtil.toast!!.view!!.findViewById<TextView>(messageId)
                    messageView?.gravity = Gravity.CENTER
                }
            } else {
                toast.setText(tipsText)
            }
            ToastUtil.toast!!.show()
        }

    }

    fun updateProgress(timeline: NvsTimeline, timestamp: Long) {
        // timestamp is in microseconds. For example, 12,345,678 gives playPosition 12346 ms, a
        // clock of 12 s and seekbar progress 123.
        playPosition = (timestamp / 1000.0).roundToLong()
        mBinding.tvStart.text = TimeFormatUtil.formatMinSec((timestamp / 1000000.0).roundToLong())
        mBinding.tvStartLandscape.text = TimeFormatUtil.formatMinSec((timestamp / 1000000.0).roundToLong())
        mBinding.seekbar.progress = (timestamp / progressUnit).toInt()
    }

    //字幕
    fun updateCaptions() {
        if (timeline == null) return

        //如果关闭字幕显示则只是从字幕显示删除对应视图，不是根据播放位置
        val updateKeys = ArrayList<Int>()
        // With no subtitle covering playPosition, index 0 is used.
        val finalIndex: Int = findSrtIndex(playPosition) ?: 0
        if (draftBean.isCloseSrt){
            captionMap.forEach {
                updateKeys.add(it.key)

                timeline?.removeCaption(it.value)
            }
        }else{
            captionMap.forEach {
                // Only captions for the current index and its immediate neighbours survive. For
                // example, at index 5, the captions for 4, 5 and 6 are kept and the rest are
                // removed from the timeline.
                if (it.key in (finalIndex - 1)..(finalIndex + 1)) {
                    return@forEach
                }
                updateKeys.add(it.key)

                timeline?.removeCaption(it.value)
            }
        }
        //从列表删除对应的字幕视图
        updateKeys.forEach {
            captionMap.remove(it)
        }
        //显示字幕
        if (!draftBean.isCloseSrt){
            // Copies of the subtitles are passed to CaptionFactory so the draft's own entries are
            // not handed over.
            val list = ArrayList<Srt>().apply {
                for (timelineItem in draftBean.srtList) {
                    add(timelineItem.srt.copy())
                }
            }
            // A caption that already exists for the current index is reused, not added again.
            if (captionMap[finalIndex]!=null){
                currentCaption=captionMap[finalIndex]
            }else{
                val srtConfigJson = MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", "cartoonSrtConfig_${taskId!!}")
                val srtConfig = (if (srtConfigJson == null) null else GsonUtil.fromJson(srtConfigJson, SrtConfig::class.java))
                    ?: SrtConfig.srtDefaultByHeight(ratioHeight.toFloat())
                currentCaption = CaptionFactory.appendSrtCaption(timeline!!, ratioWidth, srtConfig, list, finalIndex,subtitleConfig?.subtitle)
                currentCaption?.let { captionMap[finalIndex] = it }
            }
            //前一个
            val preIndex = finalIndex - 1
            if (captionMap[preIndex]!=null){
            }else{
                // A previous neighbour is added only when it exists, so index 0 has none.
                if (preIndex >= 0) {
                    val srtConfigJson = MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", "cartoonSrtConfig_${taskId!!}")
                    val srtConfig = (if (srtConfigJson == null) null else GsonUtil.fromJson(srtConfigJson, SrtConfig::class.java))
                        ?: SrtConfig.srtDefaultByHeight(ratioHeight.toFloat())
                    val preCaption = CaptionFactory.appendSrtCaption(timeline!!, ratioWidth, srtConfig, list, preIndex,subtitleConfig?.subtitle)
                    preCaption?.let { captionMap[preIndex] = it }
                }
            }
            //后一个
            val nextIndex = finalIndex + 1
            if (captionMap[nextIndex]!=null){
            }else{
                // A next neighbour is added only while nextIndex is inside the subtitle list.
                if (nextIndex < list.size) {
                    val srtConfigJson = MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", "cartoonSrtConfig_${taskId!!}")
                    val srtConfig = (if (srtConfigJson == null) null else GsonUtil.fromJson(srtConfigJson, SrtConfig::class.java))
                        ?: SrtConfig.srtDefaultByHeight(ratioHeight.toFloat())
                    val preCaption = CaptionFactory.appendSrtCaption(timeline!!, ratioWidth, srtConfig, list, nextIndex,subtitleConfig?.subtitle)
                    preCaption?.let { captionMap[nextIndex] = it }
                }
            }
        }
    }

    fun removeAllCaptions() {
        // Removes the first caption and recurses until the timeline has none. This does not touch
        // captionMap.
        val caption = timeline?.firstCaption ?: return
        timeline!!.removeCaption(caption)
        removeAllCaptions()
    }

    /**
     * Returns the first subtitle whose start..end range, both ends included, contains curr in
     * milliseconds, or null. For example, with ranges 0..3000 and 3000..6000, curr 3000 gives
     * index 0.
     */
    fun findSrtIndex(curr: Long): Int? {
        draftBean.srtList.forEachIndexed { index, item ->
            val start = item.start
            val end = item.end
            if (start <= curr.toDouble() && curr.toDouble() <= end) {
                return index
            }
        }
        return null
    }

    fun rebuildTimeline(isExport: Boolean) {
        if (timeline == null) return
        removeAllCaptions()
        // Everything is rebuilt on track 0. Without it the method returns after the captions have
        // been cleared.
        val track = timeline!!.getVideoTrackByIndex(0) ?: return
        removeAllVideoFx()
        track.removeAllClips()
        if (isExport){
            val coverPath = draftBean.coverPath
            if (!coverPath.isNullOrEmpty()) {
                val track = timeline!!.getVideoTrackByIndex(0) ?: timeline!!.appendVideoTrack()
                // In an export with a cover, the cover image is appended first at 10 * 1000 long.
                track.appendClip(draftBean.coverPath, 0, 10 * 1000)
            }
        }
        // Maps clip index to scene id. Transitions are applied only after every clip is on the
        // track, because they attach at clip boundaries.
        val transitionMap = hashMapOf<Int, Int>()
        // 上一个片段是否启用了转场
        var lastHasTransition = false
        draftBean.imgList?.forEachIndexed { index, item ->
            if (isExport&&index==0) {
                val coverPath = draftBean.coverPath
                if (!coverPath.isNullOrEmpty()) {
                    // In an export with a cover, the first image's start becomes 10.0, which is 10
                    // * 1000 after scaling, right after the cover. This changes the draft item
                    // itself.
                    item.start=10.0
                }
            }
            try {
                // 检查场景参数
                val hasTransition = if (item.scene == 0) {
                    LogUtil.i(TAG, "当前没有转场处理")
                    false // 无场景，跳过转场处理
                } else {
                    LogUtil.i(TAG, "当前有转场处理")
                    EditorUtils.checkClipGap(lastHasTransition, index, draftBean.imgList!!)
                    true // 有场景，启用转场
                }
                if (item.effect == -1) {
                    // 使用原始图像或黑色背景
                    addBlackClip(track, (item.start * 1000).toLong(), (item.end * 1000).toLong() - (item.start * 1000).toLong(), item.path)
                    if (hasTransition) {
                        // The clip just added is the last one, so its index is clipCount - 1.
                        transitionMap[track.clipCount - 1] = item.scene
                    }
                } else {
                    // Effect images work on a copy. An empty path falls back to the cached
                    // background image written by saveBgBitmap.
                    val cloned = item.copy().also {
                        if (it.path.isNullOrEmpty()) it.path = cacheBgPath()
                    }
                    CartoonEffectHelper.applyEffect(lastHasTransition, hasTransition, cloned, effectDuration, track, ratioWidth, ratioHeight, MapPutListener(transitionMap))
                }
                lastHasTransition = hasTransition
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //--------------------应用转场效果-----------------------------------
        transitionMap.forEach { map ->
            EditorUtils.setTransition(track, map.key, map.value)
        }
        // With a cover in export mode, every filter, effect and border range is shifted by the
        // cover's 10 * 1000. Otherwise the ranges start at 0 and are laid end to end using each image's end -
        // start.
        var effectStart: Long = 0
        if (isExport&&!draftBean.coverPath.isNullOrEmpty()) {
            effectStart += 10 * 1000
        } else {
            effectStart += 0
        }
        //效果
        draftBean.imgList?.forEach { item ->
            val effectDist: Long = ((item.end - item.start) * 1000).toLong()
            if (item.filter?.name?.isNotEmpty() == true) {
                //滤镜
                EditorUtils.applyFilter(timeline!!, item, effectStart, effectDist)
            }
            if (item.specialEffect?.name?.isNotEmpty() == true) {
                //特效
                EditorUtils.applySpecialEffect(timeline!!, item, effectStart, effectDist)
            }
            if (item.border?.name?.isNotEmpty() == true) {
                //边框
                EditorUtils.applyBorder(timeline!!, item, effectStart, effectDist)
            }
            effectStart += effectDist
        }

        // During preview with a cover, the caption window is rebuilt around playPosition.
        if (!isExport&&!draftBean.coverPath.isNullOrEmpty()) {
            val captionIndex: Int? = findSrtIndex(playPosition)
            if(captionIndex != null && lastCaptionIndex != captionIndex) {
                updateCaptions()
                lastCaptionIndex = captionIndex
            }
            // When a subtitle covers the playhead, every cached caption is dropped and the window
            // is built again. This runs even right after the updateCaptions call above.
            if(captionIndex != null){
                captionMap.forEach {
                    timeline?.removeCaption(it.value)
                }
                captionMap.clear()
                updateCaptions()
            }
        }

        if (timeline != null) {
            if (draftBean.title.isNotEmpty()) {
                var initStart = 0L
                // The title starts at 10 when there is a cover, and otherwise at 0.
                if (!draftBean.coverPath.isNullOrEmpty()) {
                    initStart = 10L
                }
                val builder = CaptionFactoryBuilder()
                builder.start = initStart
                val captionFactory = CaptionFactory(builder)
                // The stored title style is read under this task's title key.
                // SrtConfig.titleDefault() is used when nothing is stored.
                val titleConfigJson = MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", "cartoonTitleConfig_${taskId!!}")
                val titleConfig = (if (titleConfigJson == null) null else GsonUtil.fromJson(titleConfigJson, SrtConfig::class.java))
                    ?: SrtConfig.titleDefault()
                captionFactory.createCaption(timeline!!, draftBean.title, titleConfig, draftBean.titleEffectConfig,subtitleConfig?.head,false)
            }
        }
    }

    fun addBlackClip(track: NvsVideoTrack, start: Long, duration: Long, path: String?) {
        // An empty or null path falls back to blackImgPath, so that field must already be set when
        // such an image exists.
        val imgPath = if (!path.isNullOrEmpty()) path else blackImgPath
        val clip = track.addClip(imgPath, start, 0, duration)
        // Turns off image motion animation so the still image does not pan or zoom.
        clip.setImageMotionAnimationEnabled(false)
        //背景样式
        val bgStyleStr = MMKV.defaultMMKV().decodeString("cartoonBgType")
        // The background style is stored as JSON for an Int. When it is missing it is 0, and only
        // 1 enables the blur.
        val bgStyle = bgStyleStr?.let { Gson().fromJson(it, Int::class.java) } ?: 0
        if (bgStyle == 1) {//模糊效果
            clip.enablePropertyVideoFx(true)
            // Style 1 fills the frame and blurs the background with radius 64.
            clip.propertyVideoFx?.setMenuVal("Fill Mode", "Fill")
            clip.propertyVideoFx?.setFloatVal("Background Blur Radius", 64.0)
        }
    }

    fun cacheBgPath(): String {
        // One fixed file under filesDir. saveBgBitmap writes it, and effect images without a path
        // use it.
        return this.filesDir.path + File.separator + "cache/video" + File.separator + "cache" + File.separator + "video_bg.jpg"
    }

    fun saveBitmap(bm: Bitmap, callback: Runnable) {
        // The bitmap is written on an IO thread. PreviewPathObserver gets the path on the main
        // thread together with callback.
        Observable.create(ObservableOnSubscribe<String> { e -> this.saveBgBitmap(bm, e) })
            .compose(ObservableSchedulers.ioToMain())
            .subscribe(PreviewPathObserver(this, callback))
    }

    fun saveBgBitmap(bitmap: Bitmap, e: ObservableEmitter<String>) {
        val savePath = cacheBgPath()
        try {
            val saveFile = File(savePath)
            // An old file is deleted first. Otherwise the parent directories are created because
            // the file may not exist yet.
            if (saveFile.exists()) {
                saveFile.delete()
            } else {
                val parentFile = saveFile.parentFile
                parentFile?.mkdirs()
            }
            // 保存图片
            val os = BufferedOutputStream(FileOutputStream(saveFile))
            // JPEG at quality 100. The stream is flushed and closed only when compress does not
            // throw.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
            os.flush()
            os.close()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        // The path is emitted even if writing failed, so the observer always receives it.
        e.onNext(savePath)
    }

    fun onPlayClick(view: View) {
        if (isPlaying) pause() else play()
    }

    fun onPreviewClick(view: View) {
        // The live window toggles playback only after the export has finished.
        if (!isExportDone) return
        if (isPlaying) pause() else play()
    }

    fun onCompleteClick(view: View) {
        finish()
    }

    fun onShareClick(view: View) {
        shareVideo()
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onShareTap(view: View) {
        shareVideo()
    }

    fun onNarrowClick(view: View) {
        finish()
    }

    fun onPlayButtonClick(view: View) {
        if (isPlaying) pause() else play()
    }
}
