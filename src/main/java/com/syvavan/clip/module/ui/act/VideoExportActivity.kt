/*
 * Loads a saved draft, prepares the shared timeline for preview, and exports it to a file, while
 * also letting the user play, share or leave. initData asks ExportViewModel for the draft and
 * builds everything in its observer: the preview frame size, the optional cover clip and the
 * subtitle captions. It then starts CompileHandler with a listener that holds this activity.
 * During playback, the position callback keeps NvsSteamConfigRepository.cache down to the captions
 * around the current subtitle. The cache is shared state, keyed by subtitle index, and the initial
 * build and the callback both read and change it.
 */
package com.syvavan.clip.module.ui.act

import app.shortvideo.coroutines.FunctionObserver

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.view.View
import android.view.WindowManager
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import app.clip.glue.ExportPlaybackCallback
import app.clip.glue.MessageUtils
import app.clip.glue.StringUtils
import app.clip.glue.VideoExportListener
import R.EditorUtils
import R.ScreenUtil
import R.TimelineCompiler
import R.ToastUtil
import com.syvavan.clip.module.util.GsonUtil
import app.export.CompileHandler
import app.model2.TimelineHandles
import app.subtitle.CaptionFactory
import app.subtitle.MmkvStore
import app.util.ClickDebouncer
import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.SubtitleConfigBean
import com.syvavan.clip.module.databinding.ActFullscreenpreviewBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.ui.viewmodel.ExportViewModel
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.cynevel.lib.utils.LogUtil
import java.io.File
import kotlin.math.roundToLong

class VideoExportActivity : BaseActivity<ActFullscreenpreviewBinding>() {
    override fun createViewBinding() = ActFullscreenpreviewBinding.inflate(layoutInflater)

    /**
     * Assigned only inside the load observer, from TimelineCompiler.getCameraDir() or an empty
     * string; share and onDestroy both build a File from it.
     */
    lateinit var mCompileVideoPath: String // 编译目录
    var isPlaying = false // 当前时间轴是否正在播放
    /**
     * Set from the playback position divided by 1000 and rounded, then multiplied by 1000 again
     * for seeking and playing. For example, 12345 becomes 12 and playback resumes at 12000.
     */
    @JvmField var currentPositionSeconds: Long = 0L // 编辑当前播放时间

    lateinit var exportViewModel: ExportViewModel // 导出viboModel
    var draftBean: CartoonDraft? = null // 草稿数据bean
    var subtitleConfig: SubtitleConfigBean? = null // 字幕配置
    /**
     * The live-window tap does nothing while this is false, and pausePlayback only shows the play
     * button again once it is true.
     */
    var isDataReady = false // 导出时默认不可点击
    var currentCaption: NvsTimelineCaption? = null // 当前字幕

    @JvmField val TAG = VideoExportActivity::class.java.simpleName
    /**
     * Read once when the activity is constructed, so later changes to TimelineHandles.timeline are
     * not seen by this instance.
     */
    val timeline: NvsTimeline? = TimelineHandles.timeline


    val mStreamingContext = NvsStreamingContext.getInstance() // 流上下文
    /**
     * Default size used when the draft has neither a positive ratioWidth and ratioHeight nor a
     * ratioInfo.
     */
    var videoWidth:Int = 1440
    var videoHeight:Int = 1080

    /**
     * Part of the MMKV key for the subtitle style; the subtitle builders apply !! to it.
     */
    var draftKey: Long? = 0L
    companion object {
        const val ZERO_VALUE = 0
        /**
         * Returns the free bytes on the data partition, as reported by StatFs.
         */
        fun getAvailableStorage(): Long {
            val stat = StatFs(Environment.getDataDirectory().path)
            return stat.availableBytes
        }
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // 初始化时更新状态
        viewBinding.tvProgress.text = "数据加载在中,请勿退出..."
        intent.extras?.apply {
            val key = getString("bundle_key")
            draftKey = getLong("bundle_key2")
            // With no draft key nothing is loaded, and the progress text stays at the loading
            // message.
            if (key.isNullOrEmpty()) return

            exportViewModel.loadWorkInfo(key,true).observe(this@VideoExportActivity,FunctionObserver{
                if(it.isError){
                    viewBinding.tvProgress.text = "数据加载失败，请重试"
                    ToastUtil.showToast(it.error)
                }
                // An error result still reaches this check, so it shows the failure text and toast
                // and then stops here.
                if (!it.isSuccess) return@FunctionObserver
                draftBean = it.data as CartoonDraft?
                if (draftBean == null) return@FunctionObserver

                subtitleConfig = NvsSteamConfigRepository.getOrCreateSubtitleConfig(draftBean?.taskId.toString())

                // The explicit ratio wins only when both sides are positive; otherwise ratioInfo
                // is used if present, and if it is null the 1440x1080 defaults stay.
                if (draftBean?.ratioWidth != null && draftBean?.ratioHeight != null && draftBean!!.ratioWidth!! > 0 && draftBean!!.ratioHeight!! > 0) {
                    videoWidth = draftBean!!.ratioWidth!!
                    videoHeight = draftBean!!.ratioHeight!!
                } else {
                    draftBean?.ratioInfo?.let {
                        videoWidth = it.width
                        videoHeight = it.height
                    }
                }

                // The returned pair is taken as dp and converted to pixels to size the preview
                // frame for the video's aspect ratio.
                val videoSize = EditorUtils.getCaptionSize(videoWidth,videoHeight)
                viewBinding.frame.run {
                    layoutParams = layoutParams.apply {
                        this.width = ScreenUtil.dpToPx(this@VideoExportActivity,videoSize.first.toFloat())
                        this.height = ScreenUtil.dpToPx(this@VideoExportActivity,videoSize.second.toFloat())
                    }
                }
                LogUtil.i(TAG,"draftBean.coverPath：${draftBean!!.coverPath}")

                mCompileVideoPath = TimelineCompiler.getCameraDir() ?: ""
                // 清空所有字幕缓存
                timeline?.let {
                    // The timeline is shared through TimelineHandles, so every cached caption is
                    // removed from it before the map is cleared. Otherwise captions left in it
                    // could be duplicated when the subtitles are rebuilt below.
                    NvsSteamConfigRepository.cache.forEach { entry ->
                        it.removeCaption(entry.value)
                    }
                }
                NvsSteamConfigRepository.cache.clear()
                // 封面相关补充处理添加一帧视频
                if(!draftBean?.coverPath.isNullOrEmpty()){
                    LogUtil.i(TAG,"coverPath:${draftBean!!.coverPath}")
                    // The cover image is appended to video track 0, or to a new track if none
                    // exists, with trim 0 to 10000.
                    timeline?.let { t ->
                        (t.getVideoTrackByIndex(0) ?: t.appendVideoTrack()).let { vTack ->
                            draftBean?.coverPath?.let { path -> if(path.isNotEmpty())  vTack.appendClip(path, 0,10000) }
                        }
                    }
                }

                // 如果字幕未关闭则显示
                if(draftBean?.isCloseSrt == false){
                    // 创建字幕 替换成新的对象
                    val useSrtList = arrayListOf<Srt>().apply {
                        // Copies are made so that changing the first subtitle's start does not
                        // change the draft's own list.
                        addAll(draftBean!!.srtList.map { it.srt.copy() })

                        // 有封面时第一条字幕从封面之后开始
                        if (!draftBean?.coverPath.isNullOrEmpty()) {
                            // Moves the first subtitle to start at 10.0 so that it follows the
                            // cover clip added above.
                            firstOrNull()?.start=10.0
                        }
                    }

                    // 逐条创建字幕
                    useSrtList.forEachIndexed { indexAll, srt ->
                        MessageUtils.showMessage("builder")
                        // 创建字幕; cached, so the playback callback finds it and adds no second copy
                        NvsSteamConfigRepository.cache[indexAll] = CaptionFactory.appendSrtCaption(
                            timeline!!, videoWidth,   MmkvStore.readMmkvString(SrtConfig::class.java,"clazz", StringUtils.concat("cartoonSrtConfig_",draftKey!!,"key"))?.let { json -> GsonUtil.fromJson(json, SrtConfig::class.java) as SrtConfig? } ?: SrtConfig.srtDefaultByHeight(videoHeight.toFloat()), useSrtList, indexAll,
                            subtitleConfig?.subtitle
                        )
                    }
                }

                // Seeks only after the captions are in place, so the preview frame shows them.
                mStreamingContext.seekTimeline(timeline,currentPositionSeconds * 1000,1,2)


                if (timeline != null) {
                    timeline.run {
                        // The export height is computed from the timeline's own image size, not
                        // from the draft's ratio.
                        val size = EditorUtils.computeCompileHeight(videoRes.imageWidth, videoRes.imageHeight)

                        // 调用编译逻辑
                        val compileHandler = CompileHandler()
                        val videoDir = "${getExternalFilesDir("clip")!!.absolutePath}${File.separator}videos"
                        // Passes the timeline's full duration, so the whole timeline is exported
                        // into the clip/videos folder under the app's external files directory.
                        compileHandler.compileToFile(mStreamingContext,this, videoDir, size, duration, VideoExportListener(this@VideoExportActivity))
                    }
                } else {
                    ToastUtil.showToast("timeLine is null", this@VideoExportActivity)
                }
            })
        }

        // Runs at once, before the asynchronous load finishes; currentPositionSeconds is still 0
        // here, so it seeks to the start.
        mStreamingContext.seekTimeline(timeline,currentPositionSeconds * 1000,1,2)
    }

    override fun initListener() {
        // 返回按钮
        viewBinding.ivBack.setOnClickListener { finish() }

        // Debounced to 500 ms. Playback restarts from the last saved position, with Math.max
        // keeping the start at zero or above.
        ClickDebouncer.setDebouncedClickListener(500L, { v ->
            if (!isDataReady) return@setDebouncedClickListener // 若可编辑则执行播放逻辑
            if (isPlaying) {
                pausePlayback() // 暂停播放
            } else {
                viewBinding.imageViewPlay.visibility = View.INVISIBLE
                isPlaying = true
                mStreamingContext.playbackTimeline(timeline,
                    (Math.max(0, currentPositionSeconds * 1000)),
                    -1,
                    1,
                    false,
                    0
                )
            }
        }, viewBinding.liveWindow)
        // 播放按钮
        viewBinding.imageViewPlay.setOnClickListener { v ->
            if (isPlaying) {
                pausePlayback() // 暂停播放
            } else {
                viewBinding.imageViewPlay.visibility = View.INVISIBLE
                isPlaying = true
                mStreamingContext.playbackTimeline(timeline,
                    (Math.max(0, currentPositionSeconds * 1000)),
                    -1,
                    1,
                    false,
                    0
                )
            }
        }
        // Runs on each position update. Captions are rebuilt only when the position enters a
        // different subtitle, and lastSrtIndex tracks which subtitle that was. In a gap between
        // subtitles targetIndex is null, so nothing changes.
        mStreamingContext.setPlaybackCallback2 { _, position ->
            // 保存当前时间轴播放状态
            currentPositionSeconds = (position / 1000.0).roundToLong() // 更新 Activity 变量
            val targetIndex = findSrtIndexAt(currentPositionSeconds)


            // 缓存池
            if (targetIndex != null && lastSrtIndex != targetIndex) {
                timeline?.let { it ->
                    draftBean?.let { _ ->
                        val useSrtList = arrayListOf<Srt>().apply {
                            addAll(draftBean!!.srtList.map { it.srt.copy() })
                        }

                        val removeList = arrayListOf<Int>()
                        // This uses the same input as targetIndex, which is already known to be
                        // non-null, so the fallback of 0 is not reached here.
                        val newIndex = findSrtIndexAt(currentPositionSeconds) ?: 0
                        // 移除超过当前和上下一集的部分
                        NvsSteamConfigRepository.cache.forEach { entry ->
                            if (draftBean!!.isCloseSrt) {
                                removeList.add(entry.key)
                                it.removeCaption(entry.value)
                            } else {
                                // Keeps only the window around the current subtitle. With newIndex
                                // 5, keys 4, 5 and 6 stay and every other caption is removed from
                                // the timeline. When isCloseSrt is true, all cached captions are
                                // removed.
                                if (entry.key < (newIndex - 1) || entry.key > (newIndex + 1)) {
                                    removeList.add(entry.key)
                                    it.removeCaption(entry.value)
                                }
                            }
                        }
                        // Keys are gathered first and removed afterwards, so the cache map is not
                        // changed while it is being iterated.
                        if(removeList.isNotEmpty()){
                            removeList.forEach {
                                NvsSteamConfigRepository.cache.remove(it)
                            }
                        }
                        // 添加字幕
                        if (!draftBean!!.isCloseSrt) {
                            // 添加当前的
                            if (!NvsSteamConfigRepository.cache.containsKey(newIndex)) {
                                MessageUtils.showMessage("builder")
                                // 创建字幕
                                val caption = CaptionFactory.appendSrtCaption(
                                    it, videoWidth, MmkvStore.readMmkvString(
                                        SrtConfig::class.java,
                                        "clazz",
                                        StringUtils.concat(
                                            "cartoonSrtConfig_",
                                            draftKey!!,
                                            "key"
                                        )
                                    )?.let { json -> GsonUtil.fromJson(json, SrtConfig::class.java) as SrtConfig? }
                                        ?: SrtConfig.srtDefaultByHeight(videoHeight.toFloat()), useSrtList, newIndex, subtitleConfig?.subtitle
                                )

                                // currentCaption always points at the caption for the subtitle now
                                // playing, whether it was just built or taken from the cache.
                                currentCaption = caption
                                NvsSteamConfigRepository.cache[newIndex] = caption
                            } else {
                                currentCaption = NvsSteamConfigRepository.cache[newIndex]
                            }
                            // 添加之前的
                            if (!NvsSteamConfigRepository.cache.containsKey((newIndex - 1)) && (newIndex - 1) >= 0) {
                                // The index is checked first, so at newIndex 0 no caption is built
                                // for index -1.
                                MessageUtils.showMessage("builder")
                                // 创建字幕
                                val caption = CaptionFactory.appendSrtCaption(
                                    it, videoWidth, MmkvStore.readMmkvString(
                                        SrtConfig::class.java,
                                        "clazz",
                                        StringUtils.concat(
                                            "cartoonSrtConfig_",
                                            draftKey!!,
                                            "key"
                                        )
                                    )?.let { json -> GsonUtil.fromJson(json, SrtConfig::class.java) as SrtConfig? }
                                        ?: SrtConfig.srtDefaultByHeight(videoHeight.toFloat()), useSrtList,
                                    (newIndex - 1),subtitleConfig?.subtitle
                                )
                                NvsSteamConfigRepository.cache[(newIndex - 1)] = caption
                            }
                            // 添加之后的
                            if (!NvsSteamConfigRepository.cache.containsKey((newIndex + 1)) && (newIndex + 1) < useSrtList.size) {
                                // The upper bound is useSrtList.size, so no neighbour is built
                                // after the last subtitle.
                                MessageUtils.showMessage("builder")
                                // 创建字幕
                                val caption = CaptionFactory.appendSrtCaption(
                                    it, videoWidth, MmkvStore.readMmkvString(
                                        SrtConfig::class.java,
                                        "clazz",
                                        StringUtils.concat(
                                            "cartoonSrtConfig_",
                                            draftKey!!,
                                            "key"
                                        )
                                    )?.let { json -> GsonUtil.fromJson(json, SrtConfig::class.java) as SrtConfig? }
                                        ?: SrtConfig.srtDefaultByHeight(videoHeight.toFloat()), useSrtList,
                                    (newIndex + 1),subtitleConfig?.subtitle
                                )
                                NvsSteamConfigRepository.cache[(newIndex + 1)] = caption
                            }
                        }
                    }
                }
                // 记录本次字幕索引
                lastSrtIndex = targetIndex
            }
        }
        // A separate callback object that receives this activity; it is set alongside the position
        // callback above.
        mStreamingContext.setPlaybackCallback(ExportPlaybackCallback(this))

        // 分享
        ClickDebouncer.setDebouncedClickListener(500L, { v ->
            // 分享文件（使用FileProvider）
            val videoUri = FileProvider.getUriForFile(this, "${packageName}.fileprovider",File(mCompileVideoPath))
            // Shares through a content URI from FileProvider; the authority
            // packageName.fileprovider must match a provider declared in the manifest.
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "video/mp4"
                putExtra(Intent.EXTRA_STREAM, videoUri)
            }
            startActivity(Intent.createChooser(shareIntent, "Share video via"))
        }, viewBinding.tvShare)
        // 完成
        ClickDebouncer.setDebouncedClickListener(500L, { v ->
            finish()
        }, viewBinding.tvComplete)
    }

    override fun initView() {
        viewBinding.layoutExportDes.setVisibility(View.VISIBLE)
        mStreamingContext.connectTimelineWithLiveWindow(timeline, viewBinding.liveWindow)
    }

    /**
     * Used by both play controls and by onPause, so leaving the screen also stops playback and
     * resets isPlaying.
     */
    fun pausePlayback() {
        if (isDataReady)
            viewBinding.imageViewPlay.visibility = View.VISIBLE
        isPlaying = false
        mStreamingContext.pausePlayback()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // exportViewModel is lateinit and read in initData, so it is assigned before
        // super.onCreate in case the base setup reaches initData.
        exportViewModel = ViewModelProvider(this).get(ExportViewModel::class.java)
        super.onCreate(savedInstanceState)
        // 在Activity创建时设置常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }

    override fun onDestroy() {
        super.onDestroy()
        // mCompileVideoPath is only assigned after a draft loads, so without this check a screen
        // that never loaded would throw on the lateinit field.
        if (!::mCompileVideoPath.isInitialized) return
        val videoFile = File(mCompileVideoPath) // 使用导出类中的视频路径
        if (videoFile.exists()) {
            // Deletes the file at the export path when the screen is destroyed.
            videoFile.delete()
        }
    }

    override fun onPause() {
        super.onPause()
        pausePlayback()
    }

    override fun onResume() {
        super.onResume()
    }
    /**
     * Starts at -1 so that the first subtitle reached always triggers a caption rebuild.
     */
    var lastSrtIndex=-1

    // 返回包含该时间点的字幕索引，找不到时返回 null
    fun findSrtIndexAt(timeSeconds: Long): Int? {
        // The range is inclusive at both ends, so on a shared boundary the earlier subtitle wins.
        // If one subtitle ends at 5.0 and the next starts at 5.0, time 5 returns the first index.
        draftBean?.srtList?.forEachIndexed { index, srt ->
            if (timeSeconds.toDouble() in srt.start..srt.end) {
                return index
            }
        }
        // Returned for a null draft, a null list, or a time outside every subtitle.
        return null
    }
}
