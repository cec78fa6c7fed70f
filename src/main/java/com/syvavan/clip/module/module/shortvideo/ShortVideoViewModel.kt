/*
 * Drives the short-video editing flow. It turns a transcribed video into plot segments and a
 * speaker map, and builds a draft's video, audio and subtitle tracks from those segments. It also
 * swaps body segments for TTS audio and clears or slices draft data. The public entry points run
 * their work through launchIO or a coroutine scope and return StateLiveData, which callers observe
 * for loading, error and success. The suspend methods work on the shared cartoonDraft and persist
 * it with saveVideoDataToLocal, so several of them require cartoonDraft to be set before they run.
 */
package com.syvavan.clip.module.module.shortvideo

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewModelScope
import app.repository.CartoonDraftRepository
import app.network.NetRequest
import app.subtitle.entity.WorksInfoEntity
import app.shortvideo.coroutines.AnalyzePlotCoroutine
import app.shortvideo.coroutines.createTtsCoroutine
import app.shortvideo.coroutines.DeleteDataCoroutine
import app.shortvideo.coroutines.fetchTtsVoices
import app.shortvideo.coroutines.fetchWithParams
import app.shortvideo.coroutines.GenerateVideoCoroutine
import app.shortvideo.coroutines.importVideo
import app.shortvideo.coroutines.loadEditDataCoroutine
import app.shortvideo.coroutines.loadRules
import app.shortvideo.coroutines.SpeakMapSaveCoroutine
import app.shortvideo.coroutines.ttsRequestCoroutine
import app.shortvideo.coroutines.workInfo
import color.RoleColors
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.bean.ShortVideoData
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.bean.TtsVoiceBean
import com.syvavan.clip.module.bean.Voiceover
import com.syvavan.clip.module.bean.httpbean.FilmContentRequest
import com.syvavan.clip.module.bean.httpbean.Option
import com.syvavan.clip.module.bean.httpbean.RulesResultResp
import com.syvavan.clip.module.ui.deduplicationedit.DeduplicationEditViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.google.gson.reflect.TypeToken
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.SPUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Open view model whose loadWorksInfo can be overridden; cartoonDraft, videoLiveData, TAG and
 * helpers such as launchIO, disException and saveVideoDataToLocal come from the
 * DeduplicationEditViewModel it extends.
 */
open class ShortVideoViewModel : DeduplicationEditViewModel() {

    val coverUrlLiveData: StateLiveData<String> = StateLiveData()
    /**
     * realAnalyzePlot reports through this: an error when the video file is missing, a loading
     * message, then a ShortVideoData carrying the new taskId, speaker map and plot segments.
     */
    var shortVideoLiveData: StateLiveData<ShortVideoData> = StateLiveData()
    val plotDataLiveData: StateLiveData<MutableList<PlotData>?> = StateLiveData()
    /**
     * Read by getRulesResultResp; while non-null it is posted directly instead of loading the
     * rules again.
     */
    var rulesResultResp: RulesResultResp? = null
    val voiceoverLiveData = StateLiveData<Voiceover?>()

    /**
     * Empties the image, audio and subtitle lists of both the stored draft and the in-memory
     * cartoonDraft, then deletes the task's files. When no cached record exists for taskId, only
     * deleteFile runs. Because the lists are left empty, the next loadEditData rebuilds all three
     * tracks from the plot data.
     */
    suspend fun deleteData(taskId: String) {
        val database = CartoonDraftRepository.getInstance().database
        val worksInfo = database.cacheDao().findByTaskId(taskId)
        if (worksInfo != null) {
            // The non-null assertion throws if the cached original JSON does not parse into a
            // draft.
            val original = GsonUtil.fromJson(worksInfo.original, CartoonDraft::class.java)!!
            original.imgList = ArrayList()
            original.audioList = ArrayList()
            original.srtList = ArrayList()
            saveVideoDataToLocal(taskId, original)
            cartoonDraft?.imgList = ArrayList()
            cartoonDraft?.audioList = ArrayList()
            cartoonDraft?.srtList = ArrayList()
        }
        deleteFile(taskId)

    }


    /**
     * Fills each of the draft's three tracks only when it is missing, so tracks that already exist
     * keep their edits. It then saves the draft for taskId and posts it on videoLiveData. Body
     * segments take their length from the TTS addition, and other segments take it from their own
     * start and end times.
     */
    suspend fun loadEditData(
        taskId: String,
        cartoonDraft: CartoonDraft,
        plotDataList: MutableList<PlotData>,
        worksInfoEntity: WorksInfoEntity,
        shortVideoConfig: JalleDexConfig?
    ) {

        // Offset into the source video, added to every trim point so that clips address the right
        // part of the original file; it is 0 when there is no config.
        val trimIn = shortVideoConfig?.trimIn ?: 0L

        val imgList = cartoonDraft.imgList
        val audioList = cartoonDraft.audioList
        val srtList = cartoonDraft.srtList
        val config = worksInfoEntity.config

        val loadAllConfig = loadAllConfig()
        // The video track holds one clip per plot segment, so it is rebuilt when it is absent or
        // its count no longer matches the segments.
        if (imgList == null || imgList.size != plotDataList.size) {
            val list = ArrayList<CartoonImgClip>()
            var start = 0.0


            for (index in 0 until plotDataList.size) {
                val plotData = plotDataList[index]

                // Example: a segment from 2000 to 5000 gives duration 3000, with trimIn 2,000,000
                // and trimOut 5,000,000 plus the offset. If it is a body segment whose addition
                // lasts 4200, the clip lasts 4200 but keeps the same trim points.
                var duration = (plotData.end_time - plotData.start_time).toInt()
                if (plotData.isBody) {
                    duration = plotData.addition!!.duration.toDouble().toInt()

                }
                val cartoonImgClip = CartoonImgClip(
                    duration,
                    cartoonDraft.localVideoPath,
                    start = start,
                    end = start + duration,
                    trimIn = plotData.start_time.times(1000) + trimIn,
                    trimOut = plotData.end_time.times(1000) + trimIn,
                    clipType = 1
                )
                // Clips are laid end to end on the timeline, so each start is the sum of the
                // durations before it.
                start += duration
                list.add(cartoonImgClip)
            }
            cartoonDraft.imgList = list

            // Effect options saved in the work config are applied only when the video track was
            // just rebuilt.
            if (null != config) {
                val options = GsonUtil.fromJson(
                    config,
                    JalleDexConfig::class.java
                ).options

                if (!TextUtils.isEmpty(options)) {
                    val fromJson: ArrayList<Option> = GsonUtil.fromJson(
                        options, TypeToken.getParameterized(
                            MutableList::class.java,
                            Option::class.java
                        ).type
                    )
                    disOptions(cartoonDraft.imgList, loadAllConfig, fromJson, 2)
                }
            }

        }
        // The audio track is built only when it is empty. Segments without an audioUrl reuse their
        // slice of the source video. Segments with one use the TTS file and the addition's
        // duration and are queued for download.
        if (audioList.isEmpty()) {
            val list = ArrayList<CartoonImgClip>()
            val urlList = ArrayList<CartoonImgClip>()
            var start = 0.0

            for (index in 0 until plotDataList.size) {
                val plotData = plotDataList[index]

                val cartoonImgClip: CartoonImgClip


                if (plotData.audioUrl.isNullOrEmpty()) {
                    val duration = (plotData.end_time - plotData.start_time).toInt()

                    cartoonImgClip = CartoonImgClip(
                        duration,
                        cartoonDraft.localVideoPath,
                        start = start,
                        end = start + duration,
                        trimIn = plotData.start_time.times(1000) + trimIn,
                        trimOut = plotData.end_time.times(1000) + trimIn
                    )
                } else {
                    val duration = plotData.addition!!.duration.toDouble().toInt()
                    cartoonImgClip = CartoonImgClip(
                        duration,
                        plotData.audioUrl,
                        start = start,
                        end = start + duration

                    )
                    urlList.add(cartoonImgClip)
                }
                // Chaining on the previous clip's end keeps the audio clips contiguous, whichever
                // branch built them.
                start = cartoonImgClip.end
                list.add(cartoonImgClip)
            }
            if (urlList.isNotEmpty()) {
                // The download result is written back by index, so this depends on downloadFile
                // returning one local path per URL, in the same order as the URLs it was given.
                val downloadList = urlList.map { it.path!! }.toList()
                val downloadFile = downloadFile(taskId, downloadList) {
                    videoLiveData.postLoading("正在下载资源:$it%")
                }


                for (index in urlList.indices) {
                    urlList[index].path = downloadFile[index]
                }


            }
            cartoonDraft.audioList = list
        }

        // Subtitles are rebuilt when the list is null or empty. A body segment yields one item per
        // sentence plus a blank isBody filler up to its TTS duration. For example, a body segment
        // at 0 lasting 5000, with sentences of 1500 and 2000, gives 0–1500, 1500–3500 and a blank
        // 3500–5000. Any other segment yields one item with its text.
        if (srtList == null || srtList.isEmpty()) {
            var start = 0.0
            val list = ArrayList<CartoonTimelineItem>()
            for (index in 0 until plotDataList.size) {
                val plotData = plotDataList[index]
                if (plotData.isBody) {
                    // Sentences run from the segment start; the segment itself always spans its full duration
                    var sentenceStart = start
                    for (sentences in plotData.addition!!.sentences) {
                        val end = sentenceStart + (sentences.end_time - sentences.start_time)
                        list.add(
                            CartoonTimelineItem(
                                UUID.randomUUID().toString(),
                                sentenceStart,
                                end,
                                Srt(
                                    sentenceStart,
                                    end,
                                    sentences.sentence,
                                    ""
                                )
                            )
                        )
                        sentenceStart = end
                    }

                    // The segment end uses the truncated TTS duration, the same value the video
                    // and audio clips use, so the three tracks stay aligned.
                    val end = start + plotData.addition!!.duration.toDouble().toInt()
                    // No filler is added when the sentences already reach or pass the segment end.
                    if (sentenceStart < end) {
                        list.add(
                            CartoonTimelineItem(
                                UUID.randomUUID().toString(),
                                sentenceStart,
                                end,
                                Srt(
                                    sentenceStart,
                                    end,
                                    "",
                                    ""
                                )
                            ).apply {
                                isBody = true
                            }
                        )
                    }
                    start = end
                } else {
                    // Non-body segments span their original time range, matching the length of
                    // their video clip.
                    val end = start + (plotData.end_time - plotData.start_time)
                    list.add(
                        CartoonTimelineItem(
                            UUID.randomUUID().toString(),
                            start,
                            end,
                            Srt(
                                start,
                                end,
                                plotData.text,
                                ""
                            )
                        ).apply {
                            isBody = false
                        }
                    )
                    start = end
                }
            }
            cartoonDraft.srtList = list
        }


        // Runs whether or not any track was rebuilt, so observers always receive the current
        // draft.
        saveVideoDataToLocal(taskId, cartoonDraft)
        LogUtil.i(TAG, "视频数据：" + GsonUtil.toJson(cartoonDraft))
        videoLiveData.postSuccess(cartoonDraft)

    }


    /**
     * Transcribes the trimmed range of the local video and fetches plot content from the resulting
     * subtitle URL. From that it builds the speaker map and the plot segments, registers them as a
     * server task and saves the draft with its config. It also stores 1 under the new taskId in
     * SPUtils and posts the result on shortVideoLiveData. A missing file posts an error and stops
     * before any network call.
     */
    suspend fun realAnalyzePlot(
        path: String,
        trimIn: Long,
        trimOut: Long,
        coverUrl: String?,
        options: String?,
        voiceover: String? = null,
    ) {
        val file = File(path)
        LogUtil.i(TAG, "视频路径：" + path)
        if (!file.exists()) {
            shortVideoLiveData.postError(
                -1,
                "本地视频文件不存在，请重新生成作品"
            )
            return
        }
        LogUtil.i(TAG, "analyzePlot: $path")
        LogUtil.i(TAG, "coverUrl: $coverUrl")
        val audioToTextResultResp =
            audioToTextResultResp(path,"7", trimIn, trimOut, shortVideoLiveData)
        val videoContent = NetRequest.service.fetchVideoContent(
            audioToTextResultResp.srtUrl
        )

        shortVideoLiveData.postLoading("加载视频数据中...")
        LogUtil.i(TAG, "短剧剧情分析结果：" + GsonUtil.toJson(videoContent))


        val videoData = ShortVideoData()
        val speakList = videoContent.speakList
        val contentList = videoContent.contentList
        val speakMap = HashMap<String, Speak>()
        videoData.speakMap = speakMap
        // The speaker list is copied so the default speaker can be appended without altering
        // videoContent; mute segments are later pointed at that default entry.
        val mutableList = ArrayList(speakList)
        val default = Speak(
            "无角色",
            "无角色", "无角色"
        )
        mutableList.add(default)
        var index = 0

        for (speak in mutableList) {


            // Colours are assigned round-robin: with 4 colours, the sixth speaker (index 5) gets
            // colour 1.
            speak.color = RoleColors.roleColors[index++ % RoleColors.roleColors.size]

            speakMap[speak.speakId] = speak

        }
        // The default speaker's round-robin colour is replaced by a fixed resource colour.
        default.color = Global.getString(R.string.color_role_default)
        val plotData = ArrayList<PlotData>()

        videoData.plotData = plotData
        val size = contentList.size

        for (index in 0 until size) {

            val mute = contentList[index].isMute

            plotData.add(
                PlotData(
                    ("${contentList[index].speakId ?: ""}"),
                    text = contentList[index].text,
                    start_time = contentList[index].start_time.toLong(),
                    end_time = contentList[index].end_time.toLong(),
                    isMute = mute
                ).apply {
                    // Mute segments lose their text and move to the default speaker, which is
                    // keyed in speakMap, so createTaskId still sends them.
                    if (isMute) {
                        speakId = "无角色"
                        text = ""
                    }
                }
            )

        }
        // The server-issued taskId keys both the local save and the SPUtils flag.
        val pair = createTaskId(this, plotData, speakMap, coverUrl)
        val contentJson = pair.first
        val taskId = pair.second
        // Keeps the effect options, the dub config parsed from the voiceover JSON, the speaker map
        // and the trim range with the saved draft.
        val jalleDexConfig = JalleDexConfig().apply {


            if (null != options) {
                this.options = options
                LogUtil.i(TAG, "特效配置：" + options)
            }
            if (!(voiceover.isNullOrEmpty())) {

                this.dubConfig = GsonUtil.fromJson(voiceover, Voiceover::class.java)
            }
            this.speakMap = speakMap
            this.trimIn = trimIn
            this.trimOut = trimOut
            }
        // Requires cartoonDraft to be set already; otherwise the assertion throws.
        saveVideoDataToLocal(taskId, cartoonDraft!!, plotData, jalleDexConfig)
        videoData.taskId = taskId
        SPUtils.put(taskId, 1)
        shortVideoLiveData.postSuccess(videoData)

    }


    /**
     * Requests TTS for every body segment and stores the returned audio URL and addition on the
     * segment. It then clears the draft's tracks through deleteData so that loadEditData rebuilds
     * them from the new audio. Finally it saves the segments with the voiceover as dub config and
     * posts true. Non-body segments pass through unchanged.
     */
    suspend fun realCreateTTS(
        mViewModel: ShortVideoViewModel,
        stateLiveData: StateLiveData<Boolean>,
        voiceover: Voiceover?,
        isPreStep: Boolean,
        taskId: String,
        data: MutableList<PlotData>,
    ) {
        // Mutable holder shared with ttsRequestCoroutine; it carries taskId only when isPreStep is
        // true.
        val first = Ref.ObjectRef<String>()

        LogUtil.i(mViewModel.TAG, "配音：" + GsonUtil.toJson(voiceover))
            first.element = if (isPreStep) taskId else null


        for (plotData in data) {

            LogUtil.i(mViewModel.TAG, "配音：" + GsonUtil.toJson(plotData))


            if (plotData.isBody) {


                val disException =
                    mViewModel.disException {
                        ttsRequestCoroutine(
                            plotData,
                            voiceover,
                            first
                        )
                    }
                // Cleared after the first body segment, so at most one TTS request receives the
                // taskId.
                first.element = null;
                plotData.audioUrl = disException.audioUrl
                // disException wraps each request, so the returned value is used directly.
                plotData.addition = disException.addition
            }
        }
        val jalleDexConfig = JalleDexConfig()
        jalleDexConfig.dubConfig = voiceover
        mViewModel.deleteData(taskId)
        mViewModel.saveVideoDataToLocal(taskId, mViewModel.cartoonDraft!!, data, jalleDexConfig)
        stateLiveData.postSuccess(true)
    }

    fun analyzePlot(
        weakReference: WeakReference<AppCompatActivity>,
        path: String,
        trimIn: Long,
        trimOut: Long,
        coverUrl: String?,
        options: String?,
        voiceover: String? = null,
    ) {

        // Runs the analysis on shortVideoLiveData, so its loading and error states reach the same
        // observers as the result.
        launchIO(shortVideoLiveData) {
            AnalyzePlotCoroutine(
                this@ShortVideoViewModel,
                path,
                trimIn,
                trimOut,
                coverUrl,
                options,
                voiceover
            ).run()
        }
    }

    /**
     * Returns a fresh StateLiveData per call. A null taskId posts an error at once and starts no
     * work.
     */
    fun clearWorkData(taskId: String?): StateLiveData<Boolean> {
        val stateLiveData = StateLiveData<Boolean>()

        if (taskId == null) {
            stateLiveData.postError(
                -1,
                "当前作品无效"
            )
        } else
            launchIO(stateLiveData) { DeleteDataCoroutine(stateLiveData, this@ShortVideoViewModel, taskId).run() }

        return stateLiveData
    }

    /**
     * Starts video generation for the given segments and returns the StateLiveData it reports on,
     * typed to String.
     */
    fun createImmediateVideo(
        dataList: List<PlotData>,
        speakMap: MutableMap<String, Speak>?,
        taskId: String
    ): StateLiveData<String> {
        val stateLiveData = StateLiveData<String>()

        launchIO(stateLiveData) {
            GenerateVideoCoroutine(stateLiveData, dataList, speakMap, this@ShortVideoViewModel, taskId).run()
        }
        return stateLiveData
    }

    /**
     * Sends only segments whose speakId is found in speakMap; a null map sends an empty list. As a
     * side effect, it sets speakNickName on every segment it sends. Returns the JSON that was
     * sent, paired with the taskId from the server.
     */
    suspend fun createTaskId(
        mViewModel: ShortVideoViewModel,
        dataList: List<PlotData>,
        speakMap: Map<String, Speak>?,
        coverUrl: String?,
        generateType: String? = null
    ): Pair<String, String> {
        val list = ArrayList<FilmContentRequest>()
        for (data in dataList) {
            val speak = speakMap?.get(data.speakId)
            if (speak != null) {
                data.speakNickName = speak.speakName
                list.add(
                    FilmContentRequest(
                        data.speakId,
                        data.text,
                        data.start_time,
                        data.end_time,
                        data.speakNickName!!
                    )
                )
            }
        }
        val contentJson = GsonUtil.toJson(list)
        val workTaskResp = mViewModel.disException {
            fetchWithParams(
                contentJson,
                coverUrl,
                generateType
            )
        }
        return Pair(contentJson, workTaskResp.taskId)
    }

    fun hasData(
        taskId: String,
        block: (Boolean) -> Unit
    ) {
        // Launched on GlobalScope, so the lookup is not cancelled when the view model is cleared.
        GlobalScope.launch {
            workInfo(
                this@ShortVideoViewModel,
                taskId,
                block
            )
        }
    }

    fun loadBubConfig(): StateLiveData<List<TtsVoiceBean>> {
        val stateLiveData = StateLiveData<List<TtsVoiceBean>>()
        // Runs on viewModelScope with the IO dispatcher and is cancelled when the view model is
        // cleared.
        viewModelScope.launch(Dispatchers.IO) {
            fetchTtsVoices(
                this@ShortVideoViewModel,
                stateLiveData
            )
        }
        return stateLiveData
    }


    open fun loadWorksInfo(taskId: String, isEdit: Boolean = false) {
        // Results go to plotDataLiveData through launchIO.
        launchIO(plotDataLiveData) { loadEditDataCoroutine(taskId, isEdit) }
    }


    fun disVideoData(
        uid: String?,
        videoPath: String?,
        options: String?,
        trimIn: Long,
        trimOut: Long,
        coverUrl: String?
    ) {
        // A null path returns without posting anything, so observers of videoLiveData see no state
        // change.
        videoPath ?: return

        launchIO(videoLiveData) {
            importVideo(
                this,
                this@ShortVideoViewModel,
                videoPath,
                trimIn,
                trimOut,
                coverUrl
            )
        }
    }

    /**
     * Splits each clip into pieces of at most 30000 duration units and appends them to newList.
     * Trim points use 1000 times the duration scale. Example: a 70000 clip gives 70000/30000 +
     * 0.99 = 3.32, so 3 pieces of 30000, 30000 and 10000, with trimIn advancing by 30,000,000 per
     * piece. A zero-length clip still yields one piece.
     */
    fun newSlicingVideo(temp: MutableList<CartoonImgClip>, newList: ArrayList<CartoonImgClip>) {
        for (oldClip in temp) {

            var copies = (oldClip.duration.div(30000f) + 0.99f).toInt()
            if (copies == 0) {
                copies = 1
            }
            LogUtil.i(TAG, "disarrangeVideo duration" + oldClip.duration + " copies = " + copies)
            val trimIn = oldClip.trimIn
            for (index in 0 until copies) {
                // Each piece is a copy of the original clip, so fields not reset below carry over
                // unchanged.
                val childClip = oldClip.copy()
                val duration = index * 30000

                childClip.trimIn = trimIn + 30_000_000L * index

                // The last piece gets the remainder; the earlier ones get the full 30000.
                if (((index + 1) * 30000) > oldClip.duration) {


                    childClip.duration = oldClip.duration - duration

                } else {

                    childClip.duration = 30000
                }
                // trimOut is derived from the new trimIn and duration, keeping each piece's trim
                // range equal to its length at the 1000× scale.
                childClip.trimOut = childClip.trimIn + (childClip.duration * 1000L)
                newList.add(childClip)
            }


        }
    }

    /**
     * Re-runs TTS for the given segments through createTtsCoroutine and reports completion on the
     * returned StateLiveData.
     */
    fun reDub(
        weakReference: WeakReference<AppCompatActivity>,
        taskId: String,
        data: MutableList<PlotData>?,
        voiceover: Voiceover?,
        isPreStep: Boolean
    ): StateLiveData<Boolean> {
        val stateLiveData = StateLiveData<Boolean>()

        launchIO(stateLiveData) {
            createTtsCoroutine(
                data,
                stateLiveData,
                isPreStep,
                weakReference,
                voiceover,
                taskId
            )
        }

        return stateLiveData
    }

    fun saveSpeakMap(taskId: String?, speakMap: MutableMap<String, Speak>?) {
        // Does nothing unless both the taskId and the speaker map are present.
        if (taskId != null && speakMap != null) {

            // No StateLiveData is passed here, so callers get no success or error signal.
            launchIO { SpeakMapSaveCoroutine(this@ShortVideoViewModel, taskId, speakMap).run() }
        }
    }

    fun getRulesResultResp(): StateLiveData<RulesResultResp> {
        val stateLiveData = StateLiveData<RulesResultResp>()
        // When rules are cached, the returned StateLiveData is posted at once and no load starts.
        if (rulesResultResp != null) {
            stateLiveData.postSuccess(rulesResultResp!!)
            return stateLiveData
        }
        launchIO(stateLiveData) {
            loadRules(
                this@ShortVideoViewModel,
                stateLiveData
            )
        }

        return stateLiveData
    }

}
