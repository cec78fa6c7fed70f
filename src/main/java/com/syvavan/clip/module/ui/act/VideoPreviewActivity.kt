/*
 * Plays a prepared video timeline full screen, with play/pause toggles, a seek bar, elapsed and
 * total time labels, and subtitles that are built on demand. A loaded draft supplies the video
 * size, which picks portrait or landscape layout, and the subtitle list. On each playback progress
 * callback, the position in microseconds becomes a millisecond position and a seek bar step. The
 * subtitle under that position is found, and only that subtitle and its two neighbours are kept as
 * captions on the timeline, tracked in the shared NvsSteamConfigRepository.cache map.
 */
package com.syvavan.clip.module.ui.act

import R.EditorUtils
import R.ToastUtil

import app.model2.TimelineHandles

import app.editor2.TimeFormatUtil

import app.util.ClickDebouncer

import com.syvavan.clip.module.util.GsonUtil

import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.SubtitleConfigBean
import com.syvavan.clip.module.databinding.ActFullscreenpreviewBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.ui.viewmodel.ExportViewModel
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil

import app.subtitle.CaptionFactory
import app.subtitle.MmkvStore

import app.clip.glue.MessageUtils
import app.clip.glue.PreviewPlaybackCallback
import app.clip.glue.PreviewSeekListener

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

import kotlin.math.max
import kotlin.math.roundToLong

import java.util.ArrayList

class VideoPreviewActivity : BaseActivity<ActFullscreenpreviewBinding>() {

    /**
     * Drives every play/pause toggle; set only by play and pause, which also swap the icons.
     */
    private var isPlaying = false

    /**
     * Playback position in milliseconds; callers multiply by 1000 to get the microseconds the
     * streaming context expects.
     */
    @JvmField var currentPosition = 0L

    var draft: CartoonDraft? = null


    private var subtitleConfig: SubtitleConfigBean? = null

    private lateinit var exportViewModel: ExportViewModel

    private var currentCaption: NvsTimelineCaption? = null


    private val tag6 = "VideoPreviewActivity"


    /**
     * Read once when the activity is constructed, so a timeline swapped in TimelineHandles later
     * is not seen here.
     */
    private val timeline: NvsTimeline? = TimelineHandles.timeline


    //在每个需要播放的地方都要获取一次 NvsStreamingContext 单例
    private val streamingContext: NvsStreamingContext = NvsStreamingContext.getInstance()

    /**
     * Defaults used when the draft carries neither positive ratio fields nor ratio info.
     */
    private var videoWidth: Int = 1440
    private var videoHeight: Int = 1080
    /**
     * Bundle.getLong returns 0 when the key is absent, so this is never null after initData, which
     * the later draftKey!! relies on.
     */
    private var draftKey: Long? = 0L

    companion object {
        const val INITIAL_INDEX: Int = 0
    }

    override fun createViewBinding(): ActFullscreenpreviewBinding {
        return ActFullscreenpreviewBinding.inflate(layoutInflater)
    }

    override fun initData() {
        // The return below sits inside an inline let, so a missing or empty "bundle_key" exits
        // initData entirely, skipping the seek bar range and the initial seek.
        intent.extras?.let {
            val bundle = it.getString("bundle_key")
            draftKey = it.getLong("bundle_key2")
            if (bundle.isNullOrEmpty()) {
                return
            }
            exportViewModel.loadWorkInfo(bundle).observe(this, Observer {
                onDraftLoaded(it)
            })
        }


        timeline?.let {
            // One seek bar step is seekUnit microseconds, for example a 30,000,000 µs timeline
            // gives a max of 300.
            viewBinding.seekbar.max = (it.duration / seekUnit).toInt()
        }


        // Shows the frame at the stored position (converted from ms to µs) before any playback
        // starts.
        streamingContext.seekTimeline(timeline, currentPosition * 1000, 1, 2)

    }

    override fun initListener() {
        viewBinding.ivBack.setOnClickListener {
            onBackClick()
        }

        viewBinding.layoutNarrow.setOnClickListener {
            onBackClick()
        }

        // Only the live window click is debounced (500 ms); the two play buttons toggle
        // immediately.
        ClickDebouncer.setDebouncedClickListener(500, {
            onLiveWindowClick()
        }, viewBinding.liveWindow)


        viewBinding.imageViewPlay.setOnClickListener {
            onImagePlayClick()
        }

        viewBinding.ivPlay.setOnClickListener {
            onPlayClick()
        }


        streamingContext.setPlaybackCallback2 { tl, position ->
            this@VideoPreviewActivity.onPlaybackProgress(tl, position)
        }

        streamingContext.setPlaybackCallback(PreviewPlaybackCallback(this))

        viewBinding.seekbar.setOnSeekBarChangeListener(PreviewSeekListener(this))

    }

    override fun initView() {
        viewBinding.imageViewPlay.setVisibility(View.VISIBLE)
        viewBinding.layoutBottom.setVisibility(View.VISIBLE)


        streamingContext.connectTimelineWithLiveWindow(timeline, viewBinding.liveWindow)


    }

    /**
     * Shows the big play overlay, flips the state and icon, then stops the streaming context;
     * currentPosition is left as the resume point.
     */
    fun pause() {
        viewBinding.imageViewPlay.setVisibility(View.VISIBLE)
        isPlaying = false
        viewBinding.ivPlay.setImageResource(ModuleResources.mipmap.icon_play)
        streamingContext.pausePlayback()
    }

    fun play() {
        viewBinding.ivPlay.setImageResource(ModuleResources.mipmap.icon_pause)
        viewBinding.imageViewPlay.setVisibility(View.INVISIBLE)
        isPlaying = true

        // Resumes from currentPosition converted to microseconds, clamped so a negative position
        // starts at 0.
        streamingContext.playbackTimeline(
            timeline,
            max(0L, currentPosition * 1000),
            -1,
            1,
            false,
            0
        )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate because initData dereferences this lateinit field and
        // would throw if it ran first.
        exportViewModel =
            ViewModelProvider(this).get(ExportViewModel::class.java)
        super.onCreate(savedInstanceState)

        // Keeps the display awake while this window is shown.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    override fun onPause() {
        super.onPause()
        // Stops playback whenever the activity leaves the foreground.
        pause()
    }

    /**
     * Index of the subtitle last handled by onPlaybackProgress; -1 means none yet, so the first
     * subtitle reached always triggers a caption update.
     */
    private var lastCaptionIndex = -1


    private fun onDraftLoaded(it: StateData<CartoonDraft>) {
        // An error shows a toast and leaves the layout as it is; a success with null data also
        // changes nothing.
        if (it.isError) {
            ToastUtil.showToast("加载数据出错")
        }
        if (it.isSuccess) {
            val res = it.data as CartoonDraft?
            draft = res
            if (draft == null) {
                return
            }
            // Subtitle style settings keyed by the draft's task id, later passed to every caption
            // built.
            subtitleConfig = NvsSteamConfigRepository.getOrCreateSubtitleConfig(draft!!.taskId.toString())


            viewBinding.tvEnd.text =
                TimeFormatUtil.formatMinSec(draft!!.during.toLong())
            viewBinding.tvEndLandscape.text =
                TimeFormatUtil.formatMinSec(draft!!.during.toLong())

            // Explicit ratio fields win only when both are present and positive; otherwise
            // ratioInfo is used if present, else the defaults stay.
            if (draft!!.ratioWidth != null && draft!!.ratioHeight != null && draft!!.ratioWidth!! > 0 && draft!!.ratioHeight!! > 0) {
                videoWidth = draft!!.ratioWidth!!
                videoHeight = draft!!.ratioHeight!!
            } else {
                draft!!.ratioInfo?.let {
                    videoWidth = it.width
                    videoHeight = it.height
                }
            }


            onVideoTypeChanged()
        }

    }


    private fun onVideoTypeChanged() {
        //获取屏幕大小
        val size = EditorUtils.getCaptionSize(videoWidth, videoHeight)
        viewBinding.toolbar.visibility = View.GONE
        val landscape = size.first > size.second
        val layoutParams = viewBinding.frame.layoutParams as ViewGroup.MarginLayoutParams
        LogUtil.i(tag6, "size: $size")
        if (!landscape) {
            val dm = DisplayMetrics()
            val windowManager =
                getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val defaultDisplay = windowManager.defaultDisplay
            defaultDisplay.getMetrics(dm)
            layoutParams.width = dm.widthPixels
            // The frame takes the screen width and scales height by the video ratio, for example a
            // 1080 px screen and a 720x1280 size give 1080 / 720 * 1280 = 1920 px.
            layoutParams.height = (layoutParams.width / size.first * size.second).toInt()
            viewBinding.frame.layoutParams = layoutParams
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            this.hideSystemUi()

            // Exact float equality, so only a ratio that computes to exactly this constant takes
            // the fill-height branch; any other landscape ratio fills the parent.
            if ((size.first / size.second) == 1.7747278f) {
                val dm = DisplayMetrics()
                val windowManager =
                    getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val defaultDisplay = windowManager.defaultDisplay
                defaultDisplay.getMetrics(dm)

                layoutParams.height = dm.heightPixels
                // Height fills the screen and width follows the ratio, the mirror of the portrait
                // calculation.
                layoutParams.width = (layoutParams.height / size.second * size.first).toInt()
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }

            layoutParams.topMargin = 0
            viewBinding.frame.layoutParams = layoutParams

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }


    }


    /**
     * Tapping the video toggles between play and pause based on isPlaying.
     */
    private fun onLiveWindowClick() {
        if (isPlaying) {
            pause()
        } else {
            play()
        }
    }


    private fun onImagePlayClick() {
        if (isPlaying) {
            pause()
        } else {
            play()
        }
    }

    private fun onPlayClick() {
        if (isPlaying) {
            pause()
        } else {
            play()
        }
    }

    private fun onBackClick() {
        finish()
    }


    /**
     * Microseconds per seek bar step (0.1 s), shared by the max set in initData and the progress
     * set on each callback.
     */
    @JvmField val seekUnit: Long = 100_000L


    /**
     * The timestamp is in microseconds; for example 12,345,678 µs shows 00:12-style seconds, sets
     * currentPosition to 12346 ms and the seek bar to 123.
     */
    private fun onPlaybackProgress(playbackTimeline: NvsTimeline?, timestamp: Long) {
        viewBinding.tvStart.text =
            TimeFormatUtil.formatMinSec((timestamp / 1000_000.0).roundToLong())
        viewBinding.tvStartLandscape.text =
            TimeFormatUtil.formatMinSec((timestamp / 1000_000.0).roundToLong())

        currentPosition = (timestamp / 1000.0).roundToLong()

        val currentIndex = findSrtIndexAt(currentPosition)
        // Captions are rebuilt only when the position enters a different subtitle; in gaps between
        // subtitles the index is null and nothing changes, including lastCaptionIndex.
        if (currentIndex != null && lastCaptionIndex != currentIndex) {

            if (timeline != null && draft != null) {

                val removeIndexList: MutableList<Int> = mutableListOf()


                // Same lookup as currentIndex, so the 0 fallback is not reached when this branch
                // runs.
                val targetIndex = findSrtIndexAt(currentPosition) ?: 0
                // Keeps a window of target-1 to target+1 in the cache, removing every other
                // caption from the timeline; for target 5, cached 3 and 7 go and 4 to 6 stay. With
                // subtitles closed, every cached caption is removed.
                for ((index, caption) in NvsSteamConfigRepository.cache) {

                    if (draft!!.isCloseSrt) {
                        removeIndexList.add(index)
                        timeline.removeCaption(caption)
                    } else {
                        if (index in (targetIndex - 1)..(targetIndex + 1)) {
                            continue
                        } else {
                            removeIndexList.add(index)
                            timeline.removeCaption(caption)
                        }
                    }
                }
                // Indices are collected and removed after the loop so the cache is not modified
                // while it is being iterated.
                if (removeIndexList.isNotEmpty()) {
                    removeIndexList.forEach {
                        NvsSteamConfigRepository.cache.remove(it)
                    }
                }


                if (!draft!!.isCloseSrt) {


                    // Copies each subtitle entry so caption building works on separate objects
                    // from the draft's list.
                    val srtList =
                        ArrayList(draft!!.srtList.map { it.srt.copy() })

                    // A caption already in the cache is reused instead of adding a duplicate to
                    // the timeline.
                    if (NvsSteamConfigRepository.cache.containsKey(targetIndex)) {
                        currentCaption = NvsSteamConfigRepository.cache[targetIndex]
                    } else {
                        //添加字幕
                        MessageUtils.showMessage("builder")
                        // Style comes from the JSON stored under this draft's key when present,
                        // otherwise from defaults scaled to the video height.
                        currentCaption = CaptionFactory.appendSrtCaption(
                            timeline,
                            videoWidth,
                            MmkvStore.readMmkvString(
                                SrtConfig::class.java,
                                "clazz",
                                "cartoonSrtConfig_${draftKey!!}"
                            )?.let {
                                GsonUtil.fromJson(
                                    it,
                                    SrtConfig::class.java
                                )
                            } ?: SrtConfig.srtDefaultByHeight(videoHeight.toFloat()),
                            srtList,
                            targetIndex,
                            subtitleConfig?.subtitle
                        )
                        NvsSteamConfigRepository.cache[targetIndex] = currentCaption

                    }

                    // The previous subtitle is prebuilt only when it exists (index 0 has none) and
                    // is not cached yet.
                    if (targetIndex - 1 >= 0 && !NvsSteamConfigRepository.cache.containsKey(
                            targetIndex - 1,
                        )
                    ) {

                        MessageUtils.showMessage("builder")
                        val caption = CaptionFactory.appendSrtCaption(
                            timeline,
                            videoWidth,
                            MmkvStore.readMmkvString(
                                SrtConfig::class.java,
                                "clazz",
                                "cartoonSrtConfig_${draftKey!!}"
                            )?.let {
                                GsonUtil.fromJson(
                                    it,
                                    SrtConfig::class.java
                                )
                            } ?: SrtConfig.srtDefaultByHeight(videoHeight.toFloat()),
                            srtList,
                            targetIndex - 1,
                            subtitleConfig?.subtitle
                        )
                        NvsSteamConfigRepository.cache[targetIndex - 1] = caption
                    }

                    // The next subtitle is prebuilt only when the index is still inside the list
                    // and not cached yet.
                    if (targetIndex + 1 < srtList.size.toInt() && !NvsSteamConfigRepository.cache.containsKey(
                            targetIndex + 1,
                        )
                    ) {

                        MessageUtils.showMessage("builder")
                        val caption = CaptionFactory.appendSrtCaption(
                            timeline,
                            videoWidth,
                            MmkvStore.readMmkvString(
                                SrtConfig::class.java,
                                "clazz",
                                "cartoonSrtConfig_${draftKey!!}"
                            )?.let {
                                GsonUtil.fromJson(
                                    it,
                                    SrtConfig::class.java
                                )
                            } ?: SrtConfig.srtDefaultByHeight(videoHeight.toFloat()),
                            srtList,
                            targetIndex + 1,
                            subtitleConfig?.subtitle
                        )
                        NvsSteamConfigRepository.cache[targetIndex + 1] = caption
                    }

                }


            }
            // Recorded even when timeline or draft is null, so the same subtitle is not retried on
            // later callbacks.
            lastCaptionIndex = currentIndex
        }

        // seekBar progress
        viewBinding.seekbar.progress = (timestamp / seekUnit).toInt()

    }

    /**
     * Linear scan over the draft's subtitles with inclusive start and end; the first match wins
     * where ranges touch, and null means no draft or no subtitle at that time.
     */
    private fun findSrtIndexAt(currentTime: Long): Int? {
        draft?.srtList?.let { list ->
            list.forEachIndexed { i, srt ->
                if (srt.start <= currentTime && currentTime <= srt.end) return i
            }
        }
        return null
    }
}
