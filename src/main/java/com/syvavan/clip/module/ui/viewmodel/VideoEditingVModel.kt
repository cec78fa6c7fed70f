/*
 * Converts a task's server description (WorksInfo) into an editable CartoonDraft and supports the
 * editor screen that works on it. setLocalData chooses a builder by generateType (story, local or
 * emoji; cartoon; montage; second-creation), and the builder fills the subtitle, picture or video,
 * and audio lists. loadWorkDataSync then waits for loadAllConfig, applies random effects through
 * disOptions, and passes the draft to saveWorkInoToLocal, which inserts or replaces the local
 * draft and sets draftId. draftId then forms part of the MMKV keys for the subtitle and title
 * style records, which the font-size and alpha methods read and write. The remaining methods
 * return config, download and point-check results through LiveData or StateLiveData, and most of
 * them run in viewModelScope on IO.
 */
package com.syvavan.clip.module.ui.viewmodel

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvavan.clip.base.BaseVideoViewModel
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.BottomMenu
import com.syvavan.clip.module.bean.CanvasStyle
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonDraftExtInfo
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonRatioInfo
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.FilterConfig
import com.syvavan.clip.module.bean.MultiColorInfo
import com.syvavan.clip.module.bean.OtherMaterialInfo
import com.syvavan.clip.module.bean.RandomConfig
import com.syvavan.clip.module.bean.SpecialConfig
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.VideoFilterConfig
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.bean.httpbean.CheckPointResp
import com.syvavan.clip.module.bean.httpbean.FilterResp
import com.syvavan.clip.module.bean.httpbean.KeyframesConfigBean
import com.syvavan.clip.module.bean.httpbean.KeyframesConfigListBean
import com.syvavan.clip.module.bean.httpbean.Option
import com.syvavan.clip.module.bean.httpbean.VideoMix
import com.syvavan.clip.module.bean.httpbean.WorksInfo
import com.syvavan.clip.module.bean.httpbean.WorksInfoResp
import com.syvavan.clip.module.bean.httpbean.WorksInfoSentences
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.ui.dialog.ConfirmCancelDialog
import com.syvavan.clip.module.ui.secondreation.CutOutVideoActivity
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.libcore.http.bean.BaseModel
import com.google.gson.Gson
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimelineCaption
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV
import R.ColorResources
import R.EditorUtils
import R.Logger
import R.MaterialHolder
import R.StringResources
import app.subtitle.entity.CartoonDraftWrapper
import app.video.editing.ActivityBindLambda
import app.video.editing.ClearWorkerCacheLambda
import app.video.editing.ConfigLoader
import app.video.editing.DownloadBackgroundImagesTask
import app.video.editing.DownloadErrorImagesLambda
import app.video.editing.DownloadFilesLambda
import app.video.editing.DismissLoadingDialogTask
import app.video.editing.DraftLoader
import app.video.editing.DraftObserver
import app.video.editing.FetchByIdLambda
import app.video.editing.FetchByKeyLambda
import app.video.editing.FetchByPathLambda
import app.video.editing.FetchConfigByIndexTask
import app.video.editing.FetchConfigByKeyTask
import app.video.editing.FetchConfigDataTask
import app.video.editing.FetchConfigTask
import app.video.editing.FetchDataLambda
import editing.FileCleaner
import app.video.editing.InsufficientPointsListener
import app.video.editing.LoadBackgroundColorsTask
import app.video.editing.OperationType
import app.video.editing.ShowErrorAndDismissTask
import app.video.editing.ShowLoadingDialogTask
import app.video.editing.SrtConfigUpdater
import app.filetransfer.CompletionDownloadListener
import app.filetransfer.DownloadTask
import app.filetransfer.DownloadTaskManager
import app.filetransfer.FetchDownloadTask
import app.filetransfer.MediaPicker
import app.filetransfer.SharedLongState
import app.filetransfer.TextCache
import io.reactivex.Observable
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import app.model4.VideoType
import app.editor2.ObservableSchedulers
import app.repository.CartoonDraftRepository
import app.model3.TimelineFilterFinder
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.suspendCoroutine
import kotlin.random.Random

/**
 * Declared open, so subclasses can override TAG and reuse the draft-building pipeline.
 */
open class VideoEditingVModel : BaseVideoViewModel() {

    /**
     * Log tag for every LogUtil call in this class; a subclass that overrides it changes the tag
     * for all of them.
     */
    open val TAG = "VideoEditingVModel"
    /**
     * Backing field for getWorksInfo, posted by getWorksInfo(taskId) when reDraw is false.
     */
    private val _getWorksInfo = MutableLiveData<WorksInfoResp>()
    val getWorksInfo: LiveData<WorksInfoResp> = _getWorksInfo

    /**
     * Filled instead of _getWorksInfo when getWorksInfo is called with reDraw set to true.
     */
    private val _getWorksInfoByReDraw = MutableLiveData<WorksInfoResp>()
    val getWorksInfoByReDraw: LiveData<WorksInfoResp> = _getWorksInfoByReDraw

    /**
     * Receives the filters list from getConfig's response, or null when the response is null.
     */
    private val _getConfigList = MutableLiveData<List<VideoFilterConfig>>()
    val getConfigList: LiveData<List<VideoFilterConfig>> = _getConfigList

    /**
     * Receives the list field from getKeyframeConfig's response.
     */
    private val _keyframesConfigListBean = MutableLiveData<List<KeyframesConfigBean>>()
    val keyframesConfigListBean: LiveData<List<KeyframesConfigBean>> = _keyframesConfigListBean
    @JvmField
    val _loadLocalData = MutableLiveData<Boolean>()
    val loadLocalData: LiveData<Boolean> = _loadLocalData

    var channelInfo = ChannelInfo("","")

    @Volatile
    private var cacheDraftBean: CartoonDraft? = null
    /**
     * Id of the stored local draft, set by saveWorkInoToLocal on insert. A null value counts as 0
     * when MMKV keys such as cartoonSrtConfig_<id> are built.
     */
    var draftId: Long? = 0L
    /**
     * Drafts found for the current task during saveWorkInoToLocal; each call clears it first.
     */
    private val localList = CopyOnWriteArrayList<CartoonDraftWrapper>()

    /**
     * Shared effect configuration. loadAllConfig writes keyframes and filterResp into this
     * instance and returns it, and disOptions reads the filter lists from it.
     */
    val specialConfig = SpecialConfig()

    //调试本地缓存数据
    var isBackDataDebug = false
        /**
         * Only this class can switch it on; while it is true, correctionSrtUrl logs the corrected
         * subtitle list.
         */
        private set

    /**
     * loadAllConfig posts the type-3 filters (borders) here.
     */
    val videoBordConfigLiveData = StateLiveData<List<VideoFilterConfig>>()



    /**
     * Loads the point check for the given point and type through ConfigLoader, wrapped in
     * disException. The public checkPoint calls this two-argument overload after it has read the
     * required point.
     */
    private suspend fun checkPoint(point: String? = "1", type: String? = "1") =
        disException {
            ConfigLoader(
                HashMap<String, String>().apply {
                    // A null point falls back to "1". A null type is left out.
                    this["point"] = point ?: "1"
                    type?.let { this["type"] = it }
                }
            ).load() as BaseModel<CheckPointResp>
        }

    /**
     * 修正字幕集合的结束时间：每条字幕的结束时间取下一条字幕的开始时间，最后一条不做调整
     */
    private fun correctionSrtUrl(info: WorksInfo){
        // Modifies info.srtUrl in place. Example: entries 0–1000, 1200–2500 and 2600–4000 end up
        // ending at 1200, 2600 and 4000, so each gap is covered by the earlier line. An exception
        // is printed, and the list keeps whatever changes were made before it.
        try {
            info.srtUrl?.withIndex()?.forEach p1@{before->
                (before.index+1).takeIf { it<info.srtUrl?.size?:0 }?.let { _index->
                    info.srtUrl?.getOrNull(_index)?.let { after->
                        before.value.end_time = after.start_time
                    }
                }
            }
            if(isBackDataDebug){
                LogUtil.i(TAG, "修正后的字幕集合：${GsonUtil.toJson(info.srtUrl)}")
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Adds one audio clip for a paragraph only when the paragraph has both a non-empty audioUrl
     * and an addition block; otherwise audioList is left unchanged.
     */
    private fun disAudio(
        sentences: WorksInfoSentences,
        audioList: MutableList<CartoonImgClip>,
        totalDuration: Double,
    ) {
        if (sentences.audioUrl?.isNotEmpty()==true&&sentences.addition!=null) {
            // The clip starts at the first child sentence's start_time, or at 0.0 when the
            // paragraph has no child sentences.
            val first = sentences.addition?.sentences?.firstOrNull()?.start_time?:0.0
            // A zero addition duration is replaced by 100000, so the clip length is never zero.
            // Example: 0.0 gives 100000 and 4200.7 gives 4200.
            val duration = sentences.addition!!.duration.toInt().takeIf { it != 0 } ?: 100000
            // end is the caller's totalDuration. In story mode that is the running timeline end
            // after this paragraph; in montage mode it is the whole video length.
            audioList.add(
                CartoonImgClip(
                    duration = duration,
                    path = sentences.audioUrl,
                    failImgUrl = "",
                    start = first,
                    end = totalDuration,
                    text = "音乐",
                    prompt = sentences.prompt ?: "",
                    isMirror = false,
                    keyframes = ArrayList()
                )
            )
        }
    }

    /**
     * 处理接口中的漫画对象
     */
    private fun disCartoon(
        info: WorksInfo,
        srtList: MutableList<CartoonTimelineItem>,
        imgList: MutableList<CartoonImgClip>,
        originImgList: MutableList<CartoonImgClip>,
        audioList: MutableList<CartoonImgClip>
    ) {
        // Each srtUrl entry becomes a subtitle item with a fresh UUID id. setLocalData has already
        // corrected the times through correctionSrtUrl.
        info.srtUrl?.forEach { saItem ->
            srtList.add(
                CartoonTimelineItem(
                    UUID.randomUUID().toString(),
                    saItem.start_time,
                    saItem.end_time,
                    Srt(start = saItem.start_time, end = saItem.end_time, text = saItem.text, textRewrite = "")
                )
            )
        }
        // Every sentence is passed with index 0; in cartoon mode disImageList takes start and end
        // from the sentence itself.
        info.sentences.forEach { item ->
            disImageList(item, info, 0, imgList)
        }
        // Moves the first subtitle back to the first image's start and the last subtitle out to
        // the last image's end, so the text covers the whole picture track. An empty srtList or
        // imgList makes first() or last() throw NoSuchElementException, which setLocalData catches
        // and returns as a null draft.
        srtList.first().start = imgList.first().start
        srtList.first().srt.start = imgList.first().start


        srtList.last().end = imgList.last().end
        srtList.last().srt.end = imgList.last().end

        // Background music is added only when there are subtitles. Its length is the last
        // subtitle's end_time; for example, 63500.0 gives a duration of 63500.
        if (!info.srtUrl.isNullOrEmpty()) {
            val mp3 = info.srtUrl?.run {
                get(size - 1)
            }

            info.mp3Url?.let {
                audioList.add(
                    CartoonImgClip(
                        duration = (mp3?.end_time?.toInt() ?: 0),
                        path = it,
                        failImgUrl = "",
                        start = 0.0,
                        end = mp3?.end_time ?: 0.0,
                        text = "音乐",
                        prompt = "",
                        isMirror = false,
                        keyframes = ArrayList()
                    )
                )
            }
        }
    }

    /**
     * 处理接口中的漫画对象
     */
    private fun disCartoonDraftStory(
        info: WorksInfo,
        srtList: MutableList<CartoonTimelineItem>,
        imgList: MutableList<CartoonImgClip>,
        originImgList: MutableList<CartoonImgClip>,
        audioList: MutableList<CartoonImgClip>
    ) {
        // Running end of the timeline, in the same units as the sentence times; each paragraph
        // starts where the previous one ended.
        var beforeTime = 0.0
        info.sentences.forEachIndexed { index, sentences ->
            beforeTime = disSubtitle(sentences, srtList, beforeTime)
            disImageList(sentences, info, index, imgList, beforeTime)

            disAudio(sentences, audioList, beforeTime)
        }

        // Only when no paragraph has its own audio is a single mp3Url track laid over 0 to
        // beforeTime. If there is no mp3Url either, audioList stays empty.
        if (audioList.isEmpty()) {
            audioList.clear()
            info.mp3Url?.let {
                audioList.add(
                    CartoonImgClip(
                        duration = beforeTime.toInt(),
                        path = it,
                        failImgUrl = "",
                        start = 0.0,
                        end = beforeTime,
                        text = "音乐",
                        prompt = "",
                        isMirror = false,
                        keyframes = ArrayList()
                    )
                )
            }
        }
    }

    /**
     * 处理条目
     * @param index 下标，从0开始
     */
    private fun disImageList(
        sentences: WorksInfoSentences,
        info: WorksInfo,
        index: Int,
        imgList: MutableList<CartoonImgClip>,
        totalDuration: Double = -1.0,
    ) {
        // A null image URL becomes an empty string, so checkImageDataComplete later reports this
        // clip as incomplete.
        if (sentences.imageUrl.isNullOrEmpty()) {
            sentences.imageUrl = ""
        }
        val totalDurationTemp: Double
        val startTime: Double
        val duration: Int
        // Cartoon tasks take their times from the sentence. Other tasks with an addition block
        // start at the first child sentence and end at totalDuration. Anything else becomes a
        // zero-length clip at 0.
        when {
            info.generateType == VideoType.TYPE_CARTOON.value -> {
                startTime = sentences.start_time ?: 0.0
                totalDurationTemp = sentences.end_time ?: 0.0
                // The duration is truncated to Int; for example, start 1200.0 and end 4850.6 give
                // 3650. The !! calls throw when either time is null, and setLocalData catches
                // that.
                duration = (sentences.end_time!! - sentences.start_time!!).toInt()
            }

            sentences.addition != null -> {
                // first() throws when addition.sentences is empty.
                startTime = (sentences.addition!!.sentences).first().start_time
                totalDurationTemp = totalDuration
                duration = (sentences.addition!!.duration).toInt()
            }

            else -> {
                startTime = 0.0
                totalDurationTemp = 0.0
                duration = 0
            }
        }
        // The literal text "null" is treated like missing text and becomes an empty string, so the
        // text!! below does not throw.
        if(sentences.text.isNullOrEmpty()||sentences.text == "null"){
            sentences.text = ""
        }
        imgList.add(
            CartoonImgClip(
                duration = duration,
                path = sentences.imageUrl,
                failImgUrl = sentences.failUrl,
                start = startTime,
                end = totalDurationTemp,
                text = sentences.text!!,
                prompt = sentences.prompt ?: "",
                isMirror = false,
                keyframes = ArrayList(),
                originalImage = sentences.originImage
            )
        )
    }

    /**
     * 处理接口中的混剪对象
     */
    private fun disMontage(
        info: WorksInfo,
        srtList: MutableList<CartoonTimelineItem>,
        audioList: ArrayList<CartoonImgClip>,
        videoList: ArrayList<CartoonImgClip>,
    ) {
        LogUtil.i(TAG, "\n")
        LogUtil.i(TAG, "混剪推文数据:${GsonUtil.toJson(info)}")
        LogUtil.i(TAG, "\n")
        // The last subtitle is stretched to info.duration * 1000; for example, a duration of 90
        // gives an end of 90000.0, so captions run to the end of the video.
        info.srtUrl?.forEachIndexed { index, saItem ->
            var end = saItem.end_time
            if (index == info.srtUrl!!.size - 1) {
                end = info.duration.toDouble() * 1000
            }
            srtList.add(
                CartoonTimelineItem(
                    UUID.randomUUID().toString(),
                    saItem.start_time,
                    end,
                    Srt(start = saItem.start_time, end = end, text = saItem.sentence, textRewrite = "")
                )
            )
        }
        // Becomes true once at least one local file has produced a clip; otherwise the remote url
        // entries are used instead.
        var isReplace = false

        //过滤视频路径为空的数据
        val list = info.videoMixList ?: ArrayList()
        val filterList = ArrayList<VideoMix>()
        val backup = list.filter { !TextUtils.isEmpty(it.videoPath) }
        filterList.addAll(backup)
        if (filterList.isNotEmpty()) {

            // 遍历每个VideoMix对象，获取视频时长
            for (videoMix in filterList) {
                // A new retriever is created for each file and released in finally, even when
                // setDataSource or parsing fails.
                val retriever = MediaMetadataRetriever()
                val videoPath = videoMix.videoPath
                val videoFile = File(videoPath)

                // Missing files are only printed and skipped, so videoList can end up shorter than
                // filterList.
                if (videoFile.exists()) {
                    try {
                        retriever.setDataSource(videoFile.absolutePath)
                        // METADATA_KEY_DURATION is in milliseconds. A missing value gives 0, and a
                        // non-numeric value throws into the catch below.
                        val duration =
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                ?.toLong() ?: 0L

                        // 将处理后的结果添加到新列表中
                        videoList.add(
                            CartoonImgClip(
                                duration = duration.toInt(),
                                path = videoPath,
                                start = 0.0,
                                end = 0.0
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        retriever.release()
                    }
                } else {
                    println("视频文件不存在: $videoPath")
                }
            }
            // A non-zero localMix shuffles 30-second slices together with short clips through
            // disarrangeVideo. A localMix of 0 keeps file order and only cuts each file into
            // 30-second pieces.
            if (info.localMix != 0) {
                val disarrangeVideo = disarrangeVideo(videoList)
                LogUtil.i(TAG, "本地视频数据:${GsonUtil.toJson(disarrangeVideo)}")
                videoList.clear()
                videoList.addAll(disarrangeVideo)
            } else {
                val newList = ArrayList<CartoonImgClip>()
                slicingVideo(videoList, newList)
                videoList.clear()
                videoList.addAll(newList)
            }
            // The last clip is stretched to the task duration. Its start is 0.0, so its duration
            // becomes the whole video length in milliseconds; for example, 90 gives 90000.
            if (videoList.size > 0) {
                videoList.last().let {
                    it.end = info.duration.toDouble() * 1000
                    it.duration = (it.end - it.start).toInt()
                }
                isReplace = true
            }
        }
        // Fallback when no local file produced a clip: one clip for each non-empty remote url,
        // with no duration set here.
        if (!isReplace) {
            info.videoMixList?.forEach { saItem ->
                if (saItem.url?.isNotEmpty() == true) {
                    videoList.add(
                        CartoonImgClip(
                            path = saItem.url,
                            start = 0.0,
                            end = 0.0
                        )
                    )
                }
            }
        }
        // Each paragraph's audio ends at the full video length in milliseconds.
        info.sentences.forEach { sentences ->
            disAudio(sentences, audioList, (info.duration * 1000).toDouble())
        }
    }

    /**
     * 二创推文接口对象
     */
    private fun disSecondRation(
        info: WorksInfo,
        srtList: ArrayList<CartoonTimelineItem>,
        audioList: ArrayList<CartoonImgClip>,
        imgList: ArrayList<CartoonImgClip>,
    ) {
        // Subtitles are laid end to end, each starting at the previous end_time. Example:
        // end_times 3000 and 7000 give 0–3000 and 3000–7000. A null end_time counts as 0.0.
        // audioList and imgList are not filled here.
        var beforeTime = 0.0
        info.sentences.forEach { sentences ->
            val afterTime = sentences.end_time ?: 0.0
            srtList.add(
                CartoonTimelineItem(
                    UUID.randomUUID().toString(),
                    beforeTime,
                    afterTime,
                    Srt(
                        start = beforeTime,
                        end = afterTime,
                        text = sentences.text,
                        textRewrite = sentences.textRewrite,
                        prompt = sentences.prompt
                    )
                )
            )
            beforeTime = afterTime
        }

    }

    /**
     * 把字幕相关的数据，组装到数组中
     */
    private fun disSubtitle(
        sentences: WorksInfoSentences,
        srtList: MutableList<CartoonTimelineItem>,
        totalDuration: Double
    ): Double {
        // Starts from the running end passed in and returns it advanced by this paragraph's
        // addition duration.
        var totalDurationTemp = totalDuration
        var currentTime = 0.0
        // addition!! throws when the paragraph has no addition block; this relies on the catch in
        // setLocalData.
        sentences.addition!!.sentences.forEachIndexed { index, child ->
            currentTime = if (index == 0) totalDuration else currentTime
            val afterTime = child.end_time
            srtList.add(
                CartoonTimelineItem(
                    UUID.randomUUID().toString(),
                    currentTime,
                    afterTime,
                    Srt(
                        start = currentTime,
                        end = afterTime,
                        text = child.sentence,
                        textRewrite = "",
                    ),
                )
            )
            currentTime = afterTime
        }

        // 段落可能含有空白的字幕,需要补全
        totalDurationTemp += sentences.addition!!.duration.toDouble()
        // Example: totalDuration 5000, children ending at 6000 and 7500, addition duration 3000.
        // This gives items 5000–6000 and 6000–7500, then a blank item 7500–8000, and returns 8000.
        // When the last child ends at or after the computed end, no blank item is added.
        if (totalDurationTemp > currentTime) {
            srtList.add(
                CartoonTimelineItem(
                    UUID.randomUUID().toString(),
                    currentTime,
                    totalDurationTemp,
                    Srt(
                        start = currentTime,
                        end = totalDurationTemp,
                        text = "",
                        textRewrite = "",
                    ),
                )
            )


        }
        return totalDurationTemp
    }

    /**
     * 非重复混合随机视频
     * @param pathList
     */
    private fun disarrangeVideo(pathList: List<CartoonImgClip>): List<CartoonImgClip> {
        // Clips over 30 ms are cut into 30-second slices, and only slices over 10 ms are kept;
        // clips of 10 ms or less are added whole. Clips of 11 to 30 ms fall into neither group.
        // The result is shuffled, so the order changes on every call.
        val newList = ArrayList<CartoonImgClip>()
        val temp = pathList.filter { it.duration > 30 }
        slicingVideo(temp, newList)
        val temp2 = newList.filter { it.duration > 10 }
        val newList2 = ArrayList(temp2.toMutableList())
        val temp3 = pathList.filter { it.duration <= 10 }
        newList2.addAll(temp3)
        Collections.shuffle(newList2)
        return newList2
    }

    /**
     * Downloads the effect package and its licence into the external cache filter directory,
     * naming each file after the last URL path segment, then installs them through
     * NvsStreamingContext's asset package manager. Returns true only when both files exist and the
     * install result is 0 or 2; for any other result, both files are deleted.
     */
    suspend fun downLoadEffectsFileFile(config: VideoFilterConfig): Boolean {
        val packagePath =
            "${Global.getExternalCacheDir()}/filter/" + (config.videofxUrl.split("/").last())
        val licPath = "${Global.getExternalCacheDir()}/filter/" + (config.licUrl.split("/").last())
        val urlList = mutableListOf(config.videofxUrl, config.licUrl)
        val downloadPathList = mutableListOf(packagePath, licPath)
        // The files are checked for existence right after this call returns.
        DownloadTaskManager.download(ArrayList(urlList), ArrayList(downloadPathList), null)
        var installed = false
        if (File(packagePath).exists() && File(licPath).exists()) {
            val result = NvsStreamingContext.getInstance().assetPackageManager
                .installAssetPackage(packagePath, licPath, 0, true, StringBuilder())
            // 0：安装成功，2：已安装；其他情况删除已下载的文件
            if (result != 0 && result != 2) {
                val packageFile = File(packagePath)
                if (packageFile.isFile && packageFile.exists()) {
                    packageFile.delete()
                }
                val licFile = File(licPath)
                if (licFile.isFile && licFile.exists()) {
                    licFile.delete()
                }
            } else {
                LogUtil.i(NvsSteamConfigRepository.tag, "installVideoFilter: install success ")
                installed = true
            }
        } else {
            LogUtil.i(NvsSteamConfigRepository.tag, "installVideoFilter: packagePath or licPath is not exist")
        }
        return installed
    }

    /**
     * Runs ActivityBindLambda on the main thread with the continuation and returns the Boolean it
     * resumes with. Until the continuation is resumed, the caller stays suspended.
     */
    private suspend fun requestPermission(activity: FragmentActivity): Boolean =
        suspendCoroutine { coroutine ->
            viewModelScope.launch(Dispatchers.Main) { ActivityBindLambda(activity, coroutine).run() }
        }

    /**
     * Montage (TYPE_MONTAGE) gets 11 entries, with blur, background, mirror and border after
     * title, and no repaint, merge, replace or keyframe. Every other type gets 13 entries, with
     * border and mirror after transition and no blur or background. The default argument 1 is
     * compared with VideoType.TYPE_MONTAGE.value.
     */
    fun bottomMenuList(generateType: Int = 1): List<BottomMenu> {
        val list = ArrayList<BottomMenu>()
        val generateTypeMontage = VideoType.TYPE_MONTAGE.value == generateType
        if (!generateTypeMontage) {
            list.add(
                BottomMenu(
                    OperationType.REPAINT.value,
                    R.mipmap.icon_bm_repaint,
                    StringResources.getStringOrDefault(R.string.tx_bottommenu_1)
                )
            )
        }
        if (!generateTypeMontage) {
            list.add(
                BottomMenu(
                    OperationType.MERGE.value,
                    R.mipmap.icon_bm_merge,
                    StringResources.getStringOrDefault(R.string.tx_bottommenu_2)
                )
            )
        }
        list.add(
            BottomMenu(
                OperationType.CAPTION.value,
                R.mipmap.icon_bm_subtitle,
                StringResources.getStringOrDefault(R.string.tx_bottommenu_3)
            )
        )
        list.add(
            BottomMenu(
                OperationType.TITLE.value,
                R.mipmap.icon_bm_title,
                StringResources.getStringOrDefault(R.string.tx_bottommenu_4)
            )
        )
        if (!generateTypeMontage) {
            list.add(BottomMenu(OperationType.REPLACE.value, R.mipmap.icon_replace, "替换"))
        }
        if (generateTypeMontage) {
            list.add(BottomMenu(OperationType.INDISTINCT.value, R.mipmap.icon_masking, "模糊"))
            list.add(BottomMenu(OperationType.BACKGROUND.value, R.mipmap.icon_background, "背景"))
            list.add(BottomMenu(OperationType.MIRROR.value, R.mipmap.icon_mirror, "镜像"))
            list.add(BottomMenu(OperationType.BORDER.value, R.mipmap.icon_border, "边框"))
        }
        list.add(
            BottomMenu(
                OperationType.MUSIC.value,
                R.mipmap.icon_bm_music,
                StringResources.getStringOrDefault(R.string.tx_bottommenu_9)
            )
        )
        list.add(
            BottomMenu(
                OperationType.FILTERS.value,
                R.mipmap.icon_bm_filters,
                StringResources.getStringOrDefault(R.string.tx_bottommenu_5)
            )
        )
        list.add(
            BottomMenu(
                OperationType.SPECIALEFFECTS.value,
                R.mipmap.icon_bm_specialeffects,
                StringResources.getStringOrDefault(R.string.tx_bottommenu_6)
            )
        )
        list.add(
            BottomMenu(
                OperationType.TRANSITION.value,
                R.mipmap.icon_bm_transition,
                StringResources.getStringOrDefault(R.string.tx_bottommenu_7)
            )
        )
        if (!generateTypeMontage) {
            list.add(BottomMenu(OperationType.BORDER.value, R.mipmap.icon_border, "边框"))
            list.add(BottomMenu(OperationType.MIRROR.value, R.mipmap.icon_mirror, "镜像"))
        }
        if (!generateTypeMontage) {
            list.add(
                BottomMenu(
                    OperationType.KEYFRAME.value,
                    R.mipmap.icon_bm_keyframe,
                    StringResources.getStringOrDefault(R.string.tx_bottommenu_8)
                )
            )
        }
        list.add(
            BottomMenu(
                OperationType.VARIABLESPEED.value,
                R.mipmap.icon_bm_variablespeed,
                StringResources.getStringOrDefault(R.string.tx_bottommenu_10)
            )
        )
        return list
    }

    /**
     *  @return -1 复合规则 ,其他返回的是不满足的index数据
     */
    fun checkImageDataComplete(imageList: List<CartoonImgClip>): Int {
        // Returns at the first clip with a null or empty path. Example: paths a, "", b give 1; an
        // empty list gives -1.
        imageList.forEachIndexed { index, cartoonImgClip ->
            if (cartoonImgClip.path.isNullOrEmpty()) {
                return index
            }
        }
        return -1
    }

    /**
     * 工程清理
     */
    fun clearCacheFileData() {
        // Starts ClearWorkerCacheLambda on IO without waiting for it; loadWorkInfo calls this
        // right after starting the draft load.
        viewModelScope.launch(Dispatchers.IO) { ClearWorkerCacheLambda()() }
    }

    //删除缓存文件
    fun deleteCacheData() {
        try {
            // Clears the internal worker/ai cache, then the external one, then TextCache.textDir.
            // The first failure is printed and skips the remaining directories.
            val workerPath = Global.getContext().filesDir.path + "/cache/worker/ai"
            val workerPathE = "${Global.getExternalCacheDir()}worker/ai"
            FileCleaner.clean(workerPath, 0L)
            FileCleaner.clean(workerPathE, 0L)
            FileCleaner.clean(TextCache.textDir, 0L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //处理随机特效
    suspend fun disOptions(imgList: List<CartoonImgClip>?, specialConfig: SpecialConfig?, options: List<Option>?,multiple:Int = 3) {
        // Builds one pool for each enabled option key, then, for each clip, draws one entry from
        // every non-empty pool; a null draw leaves that clip property unchanged. The appended
        // nulls set the chance of no change: with multiple 2 and 3 effects drawn, the pool holds 3
        // configs and 6 nulls, so a clip gets an effect one time in three.
        LogUtil.i(TAG, "处理随机特效：${GsonUtil.toJson(options)}")
        // With no clips or no options, nothing is changed.
        if (imgList==null||options==null){
            return
        }
        val randomEffects = ArrayList<VideoFilterConfig?>()
        val randomFilter = ArrayList<VideoFilterConfig?>()
        val randomMirrors = ArrayList<Boolean?>()
        val randomRotations = ArrayList<Int?>()
        val randomFrames = ArrayList<VideoFilterConfig?>()
        // 遍历随机选项
        options.forEach { option ->

            when (option.key) {
                "random_effects" -> {
                    // 创建随机特效列表
                    if (option.default){
                        // times ranges from 0 to size-1, and picks may repeat. A pick is added
                        // only if its package downloads and installs, so the pool can hold fewer
                        // configs than times. With a single type-2 filter, times is always 0 and
                        // the pool stays empty.
                        specialConfig?.filterResp?.filters?.filter {
                            it.type == 2
                        }?.takeIf { it.isNotEmpty() }?.let { effects ->
                            val times = Random.nextInt(effects.size)
                            repeat(times) {
                                effects.random().let {config->
                                    if (downLoadEffectsFileFile(config)){
                                        randomEffects.add(config)
                                    }
                                }
                            }
                            // times * multiple nulls are added whether or not the downloads
                            // succeeded.
                            repeat(times*multiple){
                                randomEffects.add(null)
                            }
                        }
                    }
                }

                "random_rotation" -> {
                    // Adds up to size-1 random transition indices without duplicates, then size *
                    // multiple nulls; for example, 8 transitions and multiple 2 give at most 7
                    // indices and 16 nulls.
                    if (option.default){
                        // 添加随机转场
                        repeat(Random.nextInt(ColorResources.transitions.size)) {
                            var newI = Random.nextInt(ColorResources.transitions.size)
                            if (!randomRotations.contains(newI)) {
                                randomRotations.add(newI)
                            }
                        }
                        repeat(ColorResources.transitions.size * multiple) {
                            randomRotations.add(null)
                        }
                    }
                }

                "random_frame" -> {
                    if (option.default){
                        // Same sampling as the effects pool, over the type-3 filters (borders).
                        specialConfig?.filterResp?.filters?.filter {
                            it.type == 3
                        }?.takeIf { it.isNotEmpty() }?.let { frames ->
                            val times = Random.nextInt(frames.size)
                            repeat(times) {
                                frames.random().let {config->
                                    if (downLoadEffectsFileFile(config)) {
                                        randomFrames.add(config)
                                    }
                                }
                            }
                            repeat(times*multiple){
                                randomFrames.add(null)
                            }
                        }
                    }

                }

                "random_filter" -> {
                    if (option.default){
                        // 添加随机滤镜
                        specialConfig?.filterResp?.filters?.filter {
                            // Same sampling again, over the type-1 filters.
                            it.type == 1
                        }?.takeIf { it.isNotEmpty() }?.let { filters ->
                            val times = Random.nextInt(filters.size)
                            repeat(times) {
                                filters.random().let {config->
                                    if (downLoadEffectsFileFile(config)){
                                        randomFilter.add(config)
                                    }
                                }
                            }
                            repeat(times * multiple) {
                                randomFilter.add(null)
                            }

                        }
                    }
                }

                "random_mirror" -> {
                    // 添加随机镜像
                    if (option.default){
                        // The pool holds true, false and 3 * multiple + 1 nulls. With multiple 3
                        // that is 10 nulls, so mirror and no-mirror are each set one time in
                        // twelve.
                        randomMirrors.add(true)
                        randomMirrors.add(false)
                        repeat(3*multiple+1){
                            randomMirrors.add(null)
                        }
                    }
                }
            }
        }

        val randomConfig  = RandomConfig()
        randomConfig.randomEffects = randomEffects
        randomConfig.randomFilter = randomFilter
        randomConfig.randomMirrors = randomMirrors
        randomConfig.randomRotations = randomRotations
        randomConfig.randomFrames = randomFrames


        // All clips share the same pools, so one config can be applied to several clips.
        imgList.forEach { imageCart->
            if (randomEffects.isNotEmpty()){
                randomEffects.random().let {
                    if (it != null) {
                        imageCart.specialEffect = FilterConfig(it.showName ?: "",it.packageId ?: "")
                    }
                }
            }
            if (randomFilter.isNotEmpty()) {
                randomFilter.random().let {
                    if (it != null) {
                        imageCart.filter =
                            FilterConfig(
                                name = it.showName ?: "",
                                packageId = it.packageId ?: "")
                    }
                }
            }

            if (randomMirrors.isNotEmpty()) {
                randomMirrors.random().let {
                    if (it != null) {
                        imageCart.isMirror = it
                    }
                }
            }

            if (randomRotations.isNotEmpty()) {
                randomRotations.random().let {
                    if (it != null) {
                        // scene stores an index into ColorResources.transitions.
                        imageCart.scene = it
                        LogUtil.i(TAG, "随机的转场：${ColorResources.transitions[it]}")
                    }
                }
            }

            if (randomFrames.isNotEmpty()) {
                randomFrames.random().let {
                    if (it != null) {
                        imageCart.border =
                            FilterConfig(
                                name = it.showName ?: "",
                                packageId = it.packageId ?: "" )
                    }
                }
            }
        }

    }

    /**
     * Downloads a border's package and licence URL into the external cache resource directory.
     * Each file is named by the MD5 hex of its URL with a .png suffix. DownloadTask(5) receives
     * both lists and a listener whose success callback does nothing.
     */
    fun downloadBordData(videoFilterConfig: VideoFilterConfig) {
        val urlList = ArrayList<String>().apply {
            add(videoFilterConfig.videofxUrl)
            add(videoFilterConfig.licUrl)
        }
        val downSuc: (List<String>) -> Unit = { }
        val httpPath =
            "${Global.getExternalCacheDir()}resource"
        val fileNameList = ArrayList<String>().apply {
            urlList.forEach {
                val fileName = httpPath + "/" + EditorUtils.md5Hex(it) + ".png"
                if (!File(fileName).exists()) {
                    add(fileName)
                } else {
                    add(fileName)
                }
            }
        }
        DownloadTask(5).startDownload(
            urlList,
            fileNameList,
            CompletionDownloadListener(
                downSuc,
                fileNameList
            )
        )
    }


    //下载失败的图片
    fun downloadFailImg(draftBean: CartoonDraft, imgList: List<CartoonImgClip>?): StateLiveData<Boolean> {
        // Returns the StateLiveData at once; DownloadErrorImagesLambda posts into it from an IO
        // coroutine, using this view model and the draft.
        val result = StateLiveData<Boolean>()
        viewModelScope.launch(Dispatchers.IO) {
            DownloadErrorImagesLambda(imgList, result, this@VideoEditingVModel, draftBean)()
        }
        return result
    }

    /**
     * 下载图片到指定路径
     * @param urls 图片地址
     * @param paths 保存路径
     */
    fun downloadImage(urls: List<String>, paths: List<String>): StateLiveData<Boolean> =
        StateLiveData<Boolean>().also { launchIO(it) { DownloadFilesLambda(urls, paths, it)() } }

    /**
     * Fetches through FetchDataLambda via launchOnlyResult. The filters are posted to
     * _getConfigList, or the error message is posted to the toast event.
     */
    @Deprecated("过时")
    fun getConfig() {
        launchOnlyResult({ FetchDataLambda()() }, { _getConfigList.postValue(it?.filters) }, { defUI.toastEvent.postValue(it.errMsg.toString()) }, {}, true)
    }

    /**
     * Same pattern for keyframe configs of the given type, posting the list to
     * _keyframesConfigListBean.
     */
    @Deprecated("过时")
    fun getKeyframeConfig(type:Int = 2) {
        launchOnlyResult({ FetchByIdLambda(type)() }, { _keyframesConfigListBean.postValue(it?.list) }, { defUI.toastEvent.postValue(it.errMsg.toString()) }, {}, true)
    }

    /**
     * Looks the draft up by taskId inside Observable.create, composes it with
     * ObservableSchedulers.ioToMain() and passes the wrapper to DraftObserver. onNext is called
     * once; onComplete is never called.
     */
    @Deprecated("废弃")
    fun getLocalData(taskId: String) {
        LogUtil.i(TAG, "getLocalData taskId = $taskId")
        Observable.create<CartoonDraftWrapper> { emitter ->
            val result: CartoonDraftWrapper =
                CartoonDraftRepository.getInstance().findByTaskId(taskId)
            LogUtil.i(TAG, "getLocalData result = ${result.draft}")
            emitter.onNext(result)
        }.compose(ObservableSchedulers.ioToMain())
            .subscribe(DraftObserver(this@VideoEditingVModel, taskId))
    }

    /**
     * Casts the response to WorksInfoResp and posts it to _getWorksInfoByReDraw when reDraw is
     * true, otherwise to _getWorksInfo.
     */
    @Deprecated("过时")
    fun getWorksInfo(taskId: String, reDraw: Boolean = false) {
        launchOnlyResult({ FetchByPathLambda(taskId)() }, {
            with(it as WorksInfoResp) {
                if (reDraw) _getWorksInfoByReDraw.postValue(this) else _getWorksInfo.postValue(this)
            }
        }, { defUI.toastEvent.postValue(it.errMsg.toString()) }, {}, true)
    }

    /**
     * Loads keyframes, material info, filter config and the default font, in that order. The first
     * failure is printed, later steps are skipped, and the partly filled specialConfig is still
     * returned. loadWorkDataSync awaits this through a Deferred.
     */
    suspend fun loadAllConfig(type:Int = 2): SpecialConfig {
        try {
            LogUtil.i(TAG, "加载关键帧配置")
            // The keyframe list is also copied into loopKeyframesConfigList, replacing its earlier
            // contents.
            specialConfig.keyframes =  disException { FetchConfigByIndexTask(type)() }.apply {
                loopKeyframesConfigList.clear()
                loopKeyframesConfigList.addAll(list)
            }
            LogUtil.i(TAG, "小说转漫画配置")
            val otherMaterialInfo = disException { FetchConfigDataTask()() }
            with(otherMaterialInfo) {
                MaterialHolder.materialInfo = this
                // The first font is stored as defaultFontInfo immediately, before
                // loadSubtitleDefaultStyle downloads its file.
                if (fontList.isNotEmpty()) {
                    fontList[0]?.let {
                        MMKV.defaultMMKV().encode("defaultFontInfo", Gson().toJson(it))
                    }
                }
            }

            LogUtil.i(TAG, "加载边框配置")
            with(disException { FetchConfigTask()() }) {
                // The same response goes to TimelineFilterFinder and to specialConfig; borders are
                // the type-3 filters. A null filters list makes borderList!! throw, which also
                // skips the font step.
                TimelineFilterFinder.filterLazy.value.filterResp = this
                val borderList = this.filters?.filter { it.type == 3 }
                specialConfig.filterResp = this
                videoBordConfigLiveData.postSuccess(borderList!!)
            }
            //加载默认字体
            LogUtil.i(TAG, "加载默认字体")
            loadSubtitleDefaultStyle(otherMaterialInfo)

        } catch (e: Exception) {
            e.printStackTrace()

        }
        return specialConfig
    }

    //预先下载列表中的第一个字体作为默认字体
    private fun loadSubtitleDefaultStyle(otherMaterialInfo: OtherMaterialInfo) {
        // Only the first font is fetched. The target file name hashes the URL together with a
        // random UUID, so every call downloads to a new file. A null fontList[0] or url throws at
        // the !!.
        if(otherMaterialInfo.fontList.isNotEmpty()){
            otherMaterialInfo.fontList[0].let { fontInfo->
                val fontLocalPath = Global.innerDataDir + File.separator + EditorUtils.md5Hex(fontInfo?.url!! + UUID.randomUUID())
                // The shared counter is incremented and passed as FetchDownloadTask's first
                // argument, so each download gets a new value.
                SharedLongState.instance.value+=1
                // On completion, stores defaultFontInfo and fontLocalPath_<url> in MMKV; the
                // latter holds the JSON of the local path.
                FetchDownloadTask(SharedLongState.instance.value, null, { _ ->
                    fontInfo?.let {
                        MMKV.defaultMMKV().encode("defaultFontInfo", Gson().toJson(it))
                    }
                    fontInfo?.url?.let {
                        MMKV.defaultMMKV().encode("fontLocalPath_"+it, Gson().toJson(fontLocalPath))
                    }
                    LogUtil.i(TAG, "默认字体下载成功")
                }).fetchDownload
                    ?.download(fontInfo.url!!, fontLocalPath)
            }
        }

    }

    /**
     * Member extension that fetches the task, builds the draft with setLocalData, waits for
     * loadAllConfig, applies random effects with multiple 2 and saves the draft locally. Montage
     * tasks build the draft only after requestPermission returns true. loadAllConfig is awaited
     * only after the draft is built, so the config load can run while the draft is built.
     */
    suspend fun VideoEditingVModel.loadWorkDataSync(weakReference: WeakReference<FragmentActivity>, loadAllConfig:Deferred<SpecialConfig>, taskId: String): CartoonDraft? {
        var cartoonDraft: CartoonDraft? = null
        disException { FetchConfigByKeyTask(taskId)() }.let {
            if (with(it) { this.info.generateType != VideoType.TYPE_MONTAGE.value }) {
                cartoonDraft = setLocalData(it.info)
            } else {
                // get()!! throws if the activity has already been collected.
                if (requestPermission(weakReference.get()!!)) cartoonDraft = setLocalData(it.info)
            }
            val config = loadAllConfig.await()
            // A null draft, from a failed setLocalData or a refused permission, reaches the caller
            // as a RuntimeException.
            if (cartoonDraft == null) throw RuntimeException("加载数据错误！！！")
            LogUtil.i(TAG, "处理随机特效:${it.info.localMix}")

            disOptions(cartoonDraft?.imgList, config, it.info.options, 2)
            saveWorkInoToLocal(it.info, cartoonDraft!!)

        }
        return cartoonDraft
    }


    /**
     * Copy of the keyframe list in specialConfig.keyframes, replaced on every loadAllConfig call.
     */
    val loopKeyframesConfigList: MutableList<KeyframesConfigBean> = ArrayList()

    /**
     * Created already locked, so any coroutine that calls lock() suspends until the holder calls
     * unlock().
     */
    val mutex = Mutex(true)

    //颜色
    val backgroundColorStateLiveData =  StateLiveData<List<MultiColorInfo>>()
    /**
     * Starts LoadBackgroundColorsTask on IO and returns the shared backgroundColorStateLiveData at
     * once. The task receives this view model, so every call posts into the same LiveData.
     */
    fun loadBackgroundColorData() : StateLiveData<List<MultiColorInfo>>{
        viewModelScope.launch(Dispatchers.IO) { LoadBackgroundColorsTask(this@VideoEditingVModel)() }
        return backgroundColorStateLiveData
    }

    //图片背景
    val videoConfigStateLiveData  = StateLiveData<List<CanvasStyle>>()
    /**
     * Same pattern: DownloadBackgroundImagesTask fills the shared videoConfigStateLiveData with
     * canvas styles.
     */
    fun loadVideoConfig() : StateLiveData<List<CanvasStyle>>{
        viewModelScope.launch(Dispatchers.IO) { DownloadBackgroundImagesTask(this@VideoEditingVModel)() }
        return videoConfigStateLiveData
    }

    //加载工程
    fun loadWorkInfo(weakReference: WeakReference<FragmentActivity>) {

        // Three independent launches: the loading dialog on Main, the draft load on IO and the
        // cache clear on IO. Nothing orders them, so the cache clear may run while the draft
        // loads.
        viewModelScope.launch(Dispatchers.Main) { ShowLoadingDialogTask(this@VideoEditingVModel)() }

        viewModelScope.launch(Dispatchers.IO) { DraftLoader(this@VideoEditingVModel, weakReference).load(this) }

        clearCacheFileData()
    }

    /**
     * Delegates to DismissLoadingDialogTask with this view model.
     */
    suspend fun dismissLoadingDialog() = DismissLoadingDialogTask(this)()

    /**
     * Delegates to ShowErrorAndDismissTask with the exception and this view model.
     */
    suspend fun onLoadLocalDataError(e: Exception) = ShowErrorAndDismissTask(e, this)()

    //替换图片或视频：1 为图片，2 为视频
    fun replaceImage(weakReference: WeakReference<FragmentActivity>, width: Int, height: Int, duration: Int): StateLiveData<String> {
        // Returns an empty StateLiveData when the activity is gone. Type 1 posts the URI's path,
        // or an empty string when uri is null. Type 2 opens CutOutVideoActivity with videoPath and
        // cutTime under request code 1 and posts nothing here. Other types are ignored.
        val changeImageLiveData = StateLiveData<String>()
        val activity = weakReference.get() ?: return changeImageLiveData
        MediaPicker.pickImageAndVideo(activity, width, height) { uri: Uri?, type: Int ->
            if (type == 1) {
                val path = uri?.path ?: ""
                LogUtil.i(TAG, "替换图片路径：$path")
                changeImageLiveData.postSuccess(path)
            } else if (type == 2) {
                LogUtil.i(TAG, "替换的视频路径：${uri?.path}")
                val intent = Intent(activity, CutOutVideoActivity::class.java)
                intent.putExtra("videoPath", uri?.path)
                LogUtil.i(TAG, "cutTime:$duration")
                intent.putExtra("cutTime", duration.toLong())
                activity.startActivityForResult(intent, 1)
            }
        }
        return changeImageLiveData
    }

    //保存工程信息
    fun saveWorkInfoOperation(){

    }

    //校验点数
    suspend fun checkPoint(weakReference: WeakReference<AppCompatActivity>, taskId: String, type: String, stateLiveData: StateLiveData<*>, callback:()->Unit): Boolean {
        // Returns false with no dialog when needPoint is null or false. Otherwise it checks the
        // point balance, connects the confirm button to InsufficientPointsListener and returns
        // true. Types 13, 15, 17 and 19 get a cost prompt and show the dialog; other types only
        // build it.
        disException { FetchByKeyLambda(type)() }.let {
            with(it){
                if (needPoint != true) {
                    return false
                }
                // it.point is the cost read from the FetchByKeyLambda result; this call resolves
                // to the private two-argument checkPoint.
                checkPoint(it.point.toString(), type).apply {
                    val confirmCancelDialog = ConfirmCancelDialog(weakReference.get()!!)
                    confirmCancelDialog.setOnDialogConfirmListener(InsufficientPointsListener(this, stateLiveData, weakReference, callback))
                    var isShow = false
                    val content = when (type) {
                        "13" -> {
                            isShow = true
                            "生成字幕需要消耗${it.point}积分，是否继续？"
                        }
                        "15" -> {
                            isShow = true
                            "重新生成文案需要消耗${it.point}积分，是否继续？"
                        }
                        "17", "19" -> {
                            isShow = true
                            "重新生成配音需要消耗${it.point}积分，是否继续？"
                        }
                        else -> {
                            null
                        }
                    }
                    content?.let {
                        confirmCancelDialog.setContent(content)
                    }
                    LogUtil.i(TAG,"消耗积分提示")

                    if (isShow) {
                        // Blocks the calling thread for 500 ms before the dialog is shown.
                        SystemClock.sleep(500)
                        confirmCancelDialog.show()
                    }
                }
            }

        }


        return true
    }

    /**
     * Runs SrtConfigUpdater on IO for an explicit draftId and returns immediately.
     */
    fun saveSrtConfigFontSize(fontSize:Int?,height:Float,draftId:Long) {
        viewModelScope.launch(Dispatchers.IO) { SrtConfigUpdater(height, draftId, fontSize).update() }
    }

    /**
     * Reads the subtitle style stored for the current draftId, or the height-based default. A
     * non-null fontSize is applied and written back. A null fontSize returns the config without
     * writing, so a default config is not stored.
     */
    fun saveSrtConfigFontSize(fontSize:Int?,height:Float):SrtConfig {
        val key = "cartoonSrtConfig_" + (draftId ?: 0L)
        val json = MMKV.defaultMMKV().decodeString(key)
        return (json?.let { Gson().fromJson(it, SrtConfig::class.java) } ?: SrtConfig.srtDefaultByHeight(height)).apply {
            fontSize?.let {
                this.fontSize = it
                MMKV.defaultMMKV().encode(key, Gson().toJson(this))
            }
        }

    }
    /**
     * Same as saveSrtConfigFontSize, but for the title style key, with SrtConfig.titleDefault() as
     * the default.
     */
    fun saveTitleFontSize(fontSize:Int?):SrtConfig {
        val key = "cartoonTitleConfig_" + (draftId ?: 0L)
        val json = MMKV.defaultMMKV().decodeString(key)
        return (json?.let { Gson().fromJson(it, SrtConfig::class.java) } ?: SrtConfig.titleDefault()).apply {
            fontSize?.let {
                this.fontSize = it
                MMKV.defaultMMKV().encode(key, Gson().toJson(this))
            }
        }

    }

    /**
     * Unlike the font-size methods, this always writes: the alpha is stored in the title config
     * and applied to the caption when one is given.
     */
    fun updateCaptionAlpha(titleNvsCaption: NvsTimelineCaption?,alpha:Float) {
        val key = "cartoonTitleConfig_" + (draftId ?: 0L)
        val json = MMKV.defaultMMKV().decodeString(key)
        (json?.let { Gson().fromJson(it, SrtConfig::class.java) } ?: SrtConfig.titleDefault()).apply {
            this.alpha = alpha
            titleNvsCaption?.setOpacity(alpha)
            MMKV.defaultMMKV().encode(key, Gson().toJson(this))
        }
    }

    /**
     * Returns null if any builder throws, which loadWorkDataSync reports as an error. srtUrl is
     * corrected first, so every builder sees the adjusted end times.
     */
    fun setLocalData(info: WorksInfo): CartoonDraft? {
        var duration = 0.0
        try {
            correctionSrtUrl(info)
            val srtList = ArrayList<CartoonTimelineItem>()
            val imgList = ArrayList<CartoonImgClip>()
            val originImgList = ArrayList<CartoonImgClip>()
            val audioList = ArrayList<CartoonImgClip>()
            // TYPE_EMOJI uses the story builder but not the story duration rule below.
            if (info.generateType == VideoType.TYPE_STORY.value || info.generateType == VideoType.TYPE_LOCAL.value || info.generateType == VideoType.TYPE_EMOJI.value) {
                disCartoonDraftStory(info, srtList, imgList, originImgList, audioList)
            } else if (info.generateType == VideoType.TYPE_CARTOON.value) {
                disCartoon(info, srtList, imgList, originImgList, audioList)
            } else if (info.generateType == VideoType.TYPE_MONTAGE.value) {
                disMontage(info, srtList, audioList, imgList)
            } else if (info.generateType == VideoType.TYPE_SECOND_RATION.value) {
                disSecondRation(info, srtList, audioList, imgList)
            }

            // Story and local take the end time of the last child sentence of the last paragraph;
            // other types scale info.duration by 1000. If that gives 0.0, the last subtitle's end
            // is used; for example, 0 with a last end of 42000.0 gives 42000.0.
            duration = if (info.generateType == VideoType.TYPE_STORY.value || info.generateType == VideoType.TYPE_LOCAL.value) {
                info.sentences.last().addition!!.sentences.last().end_time
            } else {
                info.duration.toDouble() * 1000
            }
            if (duration == 0.0 && info.srtUrl != null && info.srtUrl!!.isNotEmpty()) {
                duration = info.srtUrl!![info.srtUrl!!.size -1].end_time
            }
            LogUtil.i(TAG, "-----duration:$duration")
            // during is in seconds: 65000.0 becomes 65.0.
            return CartoonDraft(
                srtList = srtList,
                imgList = imgList,
                name = "",
                during = (duration / 1000).toFloat(),
                textRewrite = "",
                isEdit = true,
                modelId = info.modelId,
                taskId = info.taskId,
                isComplete = true,
                titleIndex = 0,
                srtIndex = 0,
                originImgList = originImgList,
                ratioInfo = CartoonRatioInfo.getRatioInfoById(info.ratioId?:0),
                canvasIndex = 0,
                blurIndex = 0,
                audioList = audioList,
                generateType = info.generateType,
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     *  把接口视频数据，切分为一小段一小段
     */
    fun slicingVideo(
        temp: List<CartoonImgClip>,
        newList: ArrayList<CartoonImgClip>
    ) {
        // Cuts each clip into 30000 ms pieces, rounding up by adding 0.99. Example: 70000 ms gives
        // n = 3 and slices of 30000, 30000 and 10000, with trimIn/trimOut 0/30000000,
        // 30000000/60000000 and 60000000/70000000. A remainder under 300 ms adds no slice. A
        // duration of 0 still yields one slice of length 0.
        temp.forEach { clip ->
            var n = (clip.duration.toFloat() / 30000 + 0.99f).toInt()
            if (n == 0) {
                n = 1
            }
            LogUtil.i(TAG, "disarrangeVideo duration" + clip.duration + " copies = " + n);
            (0..<n).forEach { i ->
                val subMedia = clip.copy().apply {
                    this.trimIn = (30000 * i).toLong();
                    this.trimIn *= 1000;
                    if (30000 * (i + 1) > clip.duration)
                        this.duration = clip.duration - (30000 * i)
                    else
                        this.duration = 30000
                    // trimOut = trimIn + duration * 1000, so both trim values are in units 1000
                    // times finer than duration.
                    this.trimOut = trimIn + duration * 1000
                }
                newList.add(subMedia)
            }
        }
    }

    /**
     * 把接口数据保存为本地草稿，同一任务已完成的草稿不再重复保存
     */
    private fun saveWorkInoToLocal(info: WorksInfo, bean: CartoonDraft) {
        // Title prefix for each task type; types other than these three get no prefix.
        val title = when(info.generateType){
            VideoType.TYPE_STORY.value-> "小说转漫画"
            VideoType.TYPE_CARTOON.value->"漫画反推"
            VideoType.TYPE_MONTAGE.value->"混剪推文"
            else->""
        }
        var existingDraft: CartoonDraftWrapper? = null
        var isDraftComplete = false


        // Looks up at most one draft, by taskId. If it decodes with a matching taskId, its
        // isComplete flag and the draft found by its title decide what happens next.
        localList.clear()
        info.taskId?.let { id -> CartoonDraftRepository.getInstance().findByTaskId(id)?.let { localList.add(it) } }
        localList.forEach {
            cacheDraftBean = Gson().fromJson(it.draft, CartoonDraft::class.java)
            if (cacheDraftBean?.taskId == info.taskId) {
                isDraftComplete = cacheDraftBean?.isComplete ?: false
                existingDraft = CartoonDraftRepository.getInstance().findByTitleAndDisplayId(it.title)
            }
        }

        // A completed local draft is never overwritten.
        if (!isDraftComplete) {
            val existingDraft = existingDraft
            if (existingDraft == null) {
                // Per-day counter in MMKV, keyed by the formatted date. Example: with two drafts
                // already named today, it reads 2, stores 3, and the new title ends in -3.
                val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
                val first = MMKV.defaultMMKV().decodeString("cartoonDraftNameIndexInDay-" + sdf.format(Date()))
                    ?.let { Gson().fromJson(it, Int::class.java) } ?: 0

                MMKV.defaultMMKV().encode("cartoonDraftNameIndexInDay-" + sdf.format(Date()), Gson().toJson(first + 1))
                val sdfName = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)

                val workInfo = CartoonDraftWrapper(
                    title = "${title}${sdfName.format(Date())}-${first + 1}",
                    type = 2,
                    draft = Gson().toJson(bean),
                    updatedAt = System.currentTimeMillis(),
                    createdAt = System.currentTimeMillis(),
                    extInfo = Gson().toJson(CartoonDraftExtInfo()),
                    taskId = info.taskId,
                    displayId = ""
                )
                CartoonDraftRepository.getInstance().insertDraft(workInfo).also {
                    // draftId now refers to the new row, which the style-config methods use as
                    // their key suffix.
                    draftId = it
                    Logger.debug("draftId2:$draftId")
                }
            } else {
                // An existing incomplete draft is replaced only when status is 1: it is deleted
                // and reinserted with the same title and a fresh createdAt, which gives a new
                // draftId. Any other status leaves the draft and draftId unchanged.
                if (info.status == 1) {
                    existingDraft.also {
                        val cartoonDraft = CartoonDraftWrapper(
                            title = it.title,
                            type = 2,
                            draft = Gson().toJson(bean),
                            updatedAt = System.currentTimeMillis(),
                            createdAt = System.currentTimeMillis(),
                            extInfo = Gson().toJson(CartoonDraftExtInfo()),
                            taskId = info.taskId,
                            displayId = ""
                        )
                        CartoonDraftRepository.getInstance().deleteDraft(it)
                        CartoonDraftRepository.getInstance()
                            .insertDraft(cartoonDraft).also {
                                draftId = it
                                Logger.debug("draftId3:$draftId")
                            }
                    }
                }
            }
        }
    }
}
