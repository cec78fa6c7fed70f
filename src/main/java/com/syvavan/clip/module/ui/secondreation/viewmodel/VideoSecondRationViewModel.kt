/*
 * Builds and edits a narration re-creation draft held in narrateData. Bundle extras are parsed
 * into a PlayRecreateEdit, and disNarrateData flattens its content list into plot entries: type 1
 * speaker headers and type 0 children that carry each Content with caption, video trim window and
 * image clip. Edits build up in currentHistoryDataCopy and are pushed onto historyRecord for undo.
 * Rewrite and TTS submissions poll the server until isAlive is cleared. Drafts are saved as JSON
 * through the cache DAO, with oversized text moved to TextCache. Most public operations start task
 * objects on viewModelScope's IO dispatcher and return a StateLiveData that those tasks report
 * through.
 */
package com.syvavan.clip.module.ui.secondreation.viewmodel

import R.EditorUtils
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewModelScope
import app.jalledex.tasks.CreateTtsTask
import app.jalledex.tasks.FetchTxt2ImgResultJob
import app.jalledex.tasks.FetchTxt2ImgStatusJob
import app.jalledex.tasks.LoadNarrateDataTask
import app.jalledex.tasks.LoadTtsVoicesBlock
import app.jalledex.tasks.LoadWorkInfoCoroutine
import app.jalledex.tasks.PostParamsRequest
import app.jalledex.tasks.QueryMapRequestJob
import app.jalledex.tasks.QueryWorkInfoTask
import app.jalledex.tasks.RebuildRewriteTask
import app.jalledex.tasks.RebuildTtsTask
import app.jalledex.tasks.RegenerateTtsBlock
import app.jalledex.tasks.RewriteNarrationBlock
import app.jalledex.tasks.RewriteRequestTask
import app.jalledex.tasks.SaveBlurConfigJob
import app.jalledex.tasks.SaveHistoryTask
import app.jalledex.tasks.SaveTitleJob
import app.jalledex.tasks.SaveWorkInfoJob
import app.jalledex.tasks.SubmitMapRequestJob
import app.jalledex.tasks.SyncCaptionLocalJob
import app.repository.CartoonDraftRepository
import app.subtitle.entity.WorksInfoEntity
import app.filetransfer.DownloadTaskManager
import app.filetransfer.TextCache
import app.collections.HistoryRecord
import com.syvavan.clip.module.bean.BgmConfig
import com.syvavan.clip.module.bean.CaptionData
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.Content
import com.syvavan.clip.module.bean.HistoryData
import com.syvavan.clip.module.bean.OtherMaterialInfo
import com.syvavan.clip.module.bean.ParameterContent
import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.bean.PlotExplanation
import com.syvavan.clip.module.bean.PlotParent
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.bean.TtsVoiceBean
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.bean.VideoContent
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.bean.VideoInfo
import com.syvavan.clip.module.bean.Voiceover
import com.syvavan.clip.module.bean.httpbean.CheckPointResp
import com.syvavan.clip.module.bean.httpbean.Txt2ImgResp
import com.syvavan.clip.module.bean.httpbean.WorksInfoResp
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.clip.module.util.VideoUtils
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Open so subclasses can override saveTitle and the open saveWorkInfoToLocal variants. It receives
 * TAG, clearCacheFileData and getMaxMemory from VideoEditingVModel.
 */
open class VideoSecondRationViewModel : VideoEditingVModel() {
    override val TAG: String = "VideoSecondRationViewModel"
    var taskId: String? = null
    var localId: Long? = null
    @JvmField
    var isAlive: Boolean = true
    /**
     * Gets progress messages while the rewrite and dubbing polls wait between status checks.
     */
    val plotExplanationListLiveData = StateLiveData<PlayRecreateEdit>()
    /**
     * chooseRole posts narrateData here after it has changed each child's voiceover flag and each
     * header's visibility.
     */
    val changeRoleLiveData = StateLiveData<PlayRecreateEdit>()

    /**
     * The working draft. Its plotExplanation list mixes type 1 header entries (plotParent) with
     * type 0 entries (plotChild). Most helpers keep only the type 0 entries to get the Content
     * list in order.
     */
    var narrateData: PlayRecreateEdit? = null

    var otherMaterialInfo: OtherMaterialInfo? = null
    var config: JalleDexConfig? = null

    /**
     * 历史记录数据改变
     */
    val historyChangeLiveData = StateLiveData<HistoryRecord>()

    /**
     * 历史
     */
    val historyRecord = HistoryRecord()

    /**
     * The pending history snapshot. Successive realdAddHistory calls merge their non-null
     * arguments into it. It is cleared to null only when a call with isAdd pushes it.
     */
    var currentHistoryDataCopy: HistoryData? = null

    /**
     * Sends a single "type" parameter, "1" by default, through PostParamsRequest, with the request
     * run inside disException.
     */
    private suspend fun checkPoint(type: String = "1"): CheckPointResp {
        val params = hashMapOf<String, String>()
        params["type"] = type
        return disException {
            PostParamsRequest(params).run()
        }
    }

    /**
     * Returns the plotChild of each type 0 entry, in list order. It returns null when narrateData
     * or its plotExplanation is null. It also returns null when a type 0 entry has no child,
     * because the !! throws and the catch handles it.
     */
    private fun content(): List<Content>? {
        try {
            val cartoonEditChildData = narrateData?.plotExplanation?.filter {
                it.type == 0
            }?.map { it.plotChild!! }
            return cartoonEditChildData
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null

    }

    /**
     * Pairs entries by index, so oldWorkData must be at least as long as content, or indexing
     * throws. Safe-call assignments are skipped when the new child has no videoData or
     * cartoonImgClip. Missing old numbers fall back to 0 or false, but a null old video path
     * throws.
     */
    fun copyOldWorkData(content: List<Content>, oldWorkData: List<Content>) {
        content.forEachIndexed { i, newChild ->
            val oldChild = oldWorkData[i]
            newChild.videoData?.isChange = oldChild.videoData?.isChange ?: false
            newChild.videoData?.trimIn = oldChild.videoData?.trimIn ?: 0
            newChild.videoData?.trimOut = oldChild.videoData?.trimOut ?: 0
            newChild.videoData?.originalDuration = oldChild.videoData?.originalDuration ?: 0
            newChild.videoData?.path = oldChild.videoData?.path!!
            newChild.cartoonImgClip?.filter = oldChild.cartoonImgClip?.filter
            newChild.cartoonImgClip?.specialEffect = oldChild.cartoonImgClip?.specialEffect
            newChild.cartoonImgClip?.border = oldChild.cartoonImgClip?.border
            newChild.cartoonImgClip?.isMirror = oldChild.cartoonImgClip?.isMirror ?: false

            newChild.cartoonImgClip?.scene = oldChild.cartoonImgClip?.scene ?: 0
            newChild.cartoonImgClip?.path = oldChild.cartoonImgClip?.path
            newChild.cartoonImgClip?.trimIn = oldChild.cartoonImgClip?.trimIn ?: 0
            newChild.cartoonImgClip?.trimOut = oldChild.cartoonImgClip?.trimOut ?: 0
        }
    }

    /**
     * Walks contentList in order. A type 1 header goes in front of each run of consecutive items
     * with the same speakId, and a type 0 entry follows for every item. For speakIds A, A, B, A
     * the result is header A, child, child, header B, child, header A, child.
     */
    fun disNarrateData(dataBean: PlayRecreateEdit) {
        val plotExplanationList = ArrayList<PlotExplanation>()
        // Only a draft without originalVideoInfo gets one, with its ratio read from videoPath,
        // which must then be non-null.
        if (dataBean.originalVideoInfo == null) {
            dataBean.originalVideoInfo = VideoInfo()
            dataBean.originalVideoInfo?.ratio =
                VideoUtils.getVideoResolution(dataBean.videoPath!!)!!
        }
        val contentList = dataBean.videoContent!!.contentList
        var speakId: String = ""
        var startTime = 0L
        contentList.forEachIndexed { i, content ->
            if (TextUtils.isEmpty(speakId) || speakId != content.speakId) {
                // The check above also treats an empty speakId as a change. So consecutive items
                // whose speakId is empty each get their own header.
                speakId = content.speakId!!
                val plotParent = PlotParent()
                plotParent.speakId = speakId
                val plotExplanation = PlotExplanation()
                plotExplanation.plotParent = plotParent
                plotExplanation.type = 1
                plotExplanationList.add(plotExplanation)
            }
            val plotExplanation = PlotExplanation()
            plotExplanation.type = 0
            plotExplanation.plotChild = content
            plotExplanationList.add(plotExplanation)

            // Voiceover items caption their rewritten text. The others caption the original text
            // and are marked as not body text.
            val captionData = CaptionData()
            if (content.isVoiceover) {
                captionData.srt = Srt(
                    content.start_time.toDouble(),
                    content.end_time.toDouble(),
                    content.textRewrite, ""
                )
            } else {
                captionData.srt = Srt(
                    content.start_time.toDouble(),
                    content.end_time.toDouble(),
                    content.text, ""
                )
                captionData.isBody = false
            }
            content.captionData = captionData
            /*已修改过的视频只更新时长,否则重新建立视频属性;*/
            if ((content.videoData != null) && content.videoData!!.isChange) {
                // A video the user already changed keeps its path and trims, and only its duration
                // is refreshed from the item's time span.
                content.videoData?.duration = (content.end_time - content.start_time).toLong()
            } else {
                //视频数据建立,从上一段结束时间截取到当前结束时间
                content.videoData = VideoData()
                content.videoData?.path = dataBean.videoPath!!
                // Each new window starts at the previous item's end_time, so consecutive segments
                // cover the source with no gap. For example, ends of 3000 and 7000 give windows of
                // 0 to 3000 and 3000 to 7000, with durations of 3000 and 4000.
                content.videoData?.trimIn = startTime
                content.videoData?.trimOut = content.end_time.toLong()
                content.videoData?.duration = content.videoData?.trimOut!! - content.videoData?.trimIn!!
                //原视频时长
                content.videoData?.originalDuration = content.videoData?.duration!!
            }

            /*图片刊入属性属性*/
            content.cartoonImgClip = CartoonImgClip(
                duration = content.videoData!!.duration.toInt(),
                path = content.videoData!!.path,
                start = content.start_time.toDouble(),
                end = content.end_time.toDouble(),
                trimIn = content.videoData!!.trimIn * 1000, trimOut = content.videoData!!.trimOut * 1000
            )
            // Advanced for changed videos too, so the next unchanged item still starts where this
            // item's end_time falls.
            startTime = content.end_time.toLong()

        }
        // The total duration is the last item's end_time. An empty contentList throws here because
        // of last().
        dataBean.duration = contentList.last().end_time.toLong()
        dataBean.plotExplanation = plotExplanationList

    }


    /**
     * Chooses one cache path per URL and returns them in the same order as urls. Each path is the
     * cache directory plus the URL's md5Hex. A URL that appears more than once gets "_" +
     * currentTimeMillis + "_" + its index on every occurrence, so the files stay separate. For
     * example, [a, b, a] gives md5(a)_t_0, md5(b), md5(a)_t_2.
     */
    suspend fun downloadFile(urls: List<String>, stateLiveData: StateLiveData<PlayRecreateEdit>): List<String> {

        val outputs = mutableListOf<String>()


        val duplicates = urls.groupBy { it }
            .filterValues { it.size > 1 }


        //重复的地址追加时间戳,避免文件名冲突
        val duplicatedValues = duplicates.keys.toList()
        val externalCacheDir = "${Global.getExternalCacheDir()}worker/ai"
        urls.forEachIndexed { i, it ->
            val fileName = StringBuilder().append(externalCacheDir).append(EditorUtils.md5Hex(it)).toString()
            if (duplicatedValues.contains(it)) {
                val filePath = fileName + "_" + System.currentTimeMillis() + "_" + i
                outputs.add(filePath)
            } else {
                outputs.add(fileName)
            }
        }

        DownloadTaskManager.download(ArrayList(urls), ArrayList(outputs)) {
            // Progress from the download manager is posted as a loading message with a percent
            // sign added.
            stateLiveData.postLoading("正在下载资源:$it%")

        }
        return outputs



    }

    /**
     * The lambda parameter shadows the list named content. Indexes with no old entry, or past the
     * end of oldChildData, are skipped. If either side has no videoData, a RuntimeException is
     * thrown.
     */
    fun fixVideoSpeed(
        content: List<Content>, oldChildData: List<Content?>?
    ) {
        content.forEachIndexed { i, content ->
            val oldChild = oldChildData?.getOrNull(i)
            if (oldChild == null) return@forEachIndexed
            val videoDataNow = content.videoData
            val videoDataOld = oldChild.videoData
            if ((videoDataNow == null) || (videoDataOld == null)) {
                throw RuntimeException("时长数据异常")
            }
            videoDataNow.trimIn = videoDataOld.trimIn
            videoDataNow.trimOut = videoDataOld.trimOut
            // The old duration, not the old originalDuration, becomes the new originalDuration.
            videoDataNow.originalDuration = videoDataOld.duration
            // The image clip keeps the same window, scaled by 1000, the same factor disNarrateData
            // uses.
            content.cartoonImgClip?.trimIn = (videoDataOld.trimIn * 1000)
            content.cartoonImgClip?.trimOut = (videoDataOld.trimOut * 1000)

        }
    }

    /**
     * Reads the extras. The JSON values voiceover and videoContent, and the options string, are
     * applied only when present and non-empty, so otherwise the fields keep PlayRecreateEdit's
     * defaults.
     */
    fun parseIntentData(intent: Bundle): PlayRecreateEdit {
        val dataBean = PlayRecreateEdit()
        dataBean.videoPath = intent.getString("videoPath")
        LogUtil.i(TAG, "视频路径：${dataBean.videoPath}")
        dataBean.uid = intent.getString("uid")
        intent.getString("voiceover")?.also {
            if (it.isNotEmpty()) {
                dataBean.voiceover = GsonUtil.fromJson(it, Voiceover::class.java)
            }
        }

        intent.getString("videoContent")?.also {
            if (it.isNotEmpty()) {
                dataBean.videoContent = GsonUtil.fromJson(it, VideoContent::class.java)
            }
        }

        intent.getString("options")?.also {
            if (it.isNotEmpty()) {
                dataBean.options = it
            }
        }

        dataBean.thumbnailPath = intent.getString("thumbnailPath")
        LogUtil.i(TAG, "缩略图路径：${dataBean.thumbnailPath}")


        return dataBean
    }


    /**
     * Starts RewriteNarrationBlock on the IO dispatcher. The call returns at once.
     */
    fun realRebuildRewrite(taskId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            RewriteNarrationBlock(this@VideoSecondRationViewModel, taskId)()
        }
    }

    /**
     * Starts RegenerateTtsBlock on the IO dispatcher, the same way as realRebuildRewrite.
     */
    fun realRebuildTTS(taskId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            RegenerateTtsBlock(this@VideoSecondRationViewModel, taskId)()
        }
    }

    /**
     * Merges the given edits into currentHistoryDataCopy. When it is empty, it starts from a copy
     * of the latest history entry, or from a new HistoryData if there is none. Null arguments
     * leave their fields untouched, and lists are copied element by element. With isAdd false, the
     * changes only wait in the copy for a later call.
     */
    fun realdAddHistory(
        isAdd: Boolean,
        title: CaptionData?,
        caption: CaptionData?,
        time: Long,
        imageList: List<CartoonImgClip>?,
        srList: List<CartoonTimelineItem>?,
        videoWipeOffConfig: VideoBlurConfig?,
        blurConfig: VideoBlurConfig?,
        bgmConfig: BgmConfig?,
        videoContent: List<VideoData?>?,
        isChangeList: Boolean = false,
    ) {
        LogUtil.i(TAG, "addHistory isAdd = $isAdd")
        if (currentHistoryDataCopy == null) {
            currentHistoryDataCopy = ((historyRecord.latest?.data as HistoryData?) ?: HistoryData()).copy()
        }

        title?.also {
            currentHistoryDataCopy!!.title = it.copy()
        }

        caption?.also {
            currentHistoryDataCopy!!.caption = it.copy()
        }
        LogUtil.i(TAG, "title:$title")

        // A time of 0 means "now": the timeline timestamp from NvsSteamManager is used instead.
        when (time) {
            0L -> {
                currentHistoryDataCopy!!.time = NvsSteamManager.getInstance().getTimestamp()
            }

            else -> {
                currentHistoryDataCopy!!.time = time
            }
        }

        imageList?.also {
            currentHistoryDataCopy!!.imageList = imageList.map { it.copy() }
            // Any imageList marks the snapshot as a list change. With isChangeList, the entry just
            // before the latest is flagged too.
            currentHistoryDataCopy!!.isChangeList = true
            if(isChangeList){
                (historyRecord.latest?.prev?.data as HistoryData?)?.isChangeList = true
                LogUtil.i(TAG, "当前列表发生改变")
            }


        }
        srList?.also {
            currentHistoryDataCopy!!.srList = srList.map { it.copy() }
        }
        videoWipeOffConfig?.also {
            currentHistoryDataCopy!!.videoWipeOffConfig = videoWipeOffConfig.copy()
        }
        blurConfig?.also {
            currentHistoryDataCopy!!.blurConfig = blurConfig.copy()
        }
        bgmConfig?.also {
            currentHistoryDataCopy!!.bgmConfig = bgmConfig.copy()
        }
        videoContent?.also {
            currentHistoryDataCopy!!.videoContent = videoContent.map { it?.copy() }
        }
        if (isAdd) {
            LogUtil.i(TAG, "添加之前历史记录数量:${historyRecord.size} historyRecord:$historyRecord")
            //如果最新添加的记录时间和当前的重新赋值时间不一样,就再插入一个最新的
            if ((historyRecord.latest?.data as HistoryData?)?.time != currentHistoryDataCopy?.time) {
                (historyRecord.latest?.data as HistoryData?)?.copy()?.apply {
                    // The copy of the latest entry is pushed with the new snapshot's time. For
                    // example, with the latest entry at 2000 and an edit at 5000, two entries with
                    // time 5000 are pushed: the old state first, then the new one. If there is no
                    // history yet, nothing extra is pushed.
                    this.time = currentHistoryDataCopy?.time ?: NvsSteamManager.getInstance().getTimestamp()
                }?.also {
                    historyRecord.push(it)
                }

            }
            historyRecord.push(currentHistoryDataCopy!!)
            // Resetting to null makes the next call start again from the entry just pushed.
            currentHistoryDataCopy = null
            LogUtil.i(TAG, "历史记录数量 :${historyRecord.size}  historyRecord:$historyRecord")
            this@VideoSecondRationViewModel.historyChangeLiveData.postSuccess(historyRecord)
            // Only pushed snapshots are persisted. The effects config and the work info are saved
            // by separate IO coroutines.
            saveSecondVideoFxConfig(videoWipeOffConfig)//每当有需要加入历史
            saveWorkInfoToLocal()



        }
        LogUtil.i(
            TAG, "保存视频历史数据:${
                GsonUtil.toJson((historyRecord.latest?.data as HistoryData?)?.videoContent)
            }"
        )


    }

    /**
     * 旧数据中已修改过的视频,同步到新数据中
     */
    fun recordOldData(newContent: List<Content>) {
        // Returns without changes when the current draft yields no child list.
        val oldContent = content() ?: return
        // Indexes newContent by the old list's positions, so newContent must be at least as long.
        oldContent.forEachIndexed { i, oldChild ->
            val newChild = newContent[i]
            if (!oldChild.videoData?.path.isNullOrEmpty() && oldChild.videoData?.isChange == true) {
                // The same VideoData object is assigned, so old and new children then share it.
                newChild.videoData = oldChild.videoData
            }
        }
    }

    /**
     * Starts SaveBlurConfigJob on the IO dispatcher with the given config, or null by default.
     */
    private fun saveSecondVideoFxConfig(videoWipeOffConfig: VideoBlurConfig? = null) {
        this@VideoSecondRationViewModel.viewModelScope.launch(Dispatchers.IO) {
            SaveBlurConfigJob(this@VideoSecondRationViewModel, videoWipeOffConfig).onWork()
        }
    }

    /**
     * When no draft is loaded, it is read from the cache by taskId, which must then be non-null.
     * It sends every child as JSON together with the voiceover type and volume. The draft is saved
     * under the returned taskId, and then the status is fetched every 5 seconds while it reads 7.
     * It returns the submit response, not the final status.
     */
    suspend fun snyCreateTTS(taskId: String?, stateLiveData: StateLiveData<String>? = null): Txt2ImgResp {
        if (narrateData == null) {
            val entity = CartoonDraftRepository.getInstance().database.cacheDao()
                .findByTaskId(taskId!!)
            narrateData = entity?.let {
                GsonUtil.fromJson(it.info, PlayRecreateEdit::class.java)
            }
        }

        val plotExplanationList =
            narrateData!!.plotExplanation!!.filter {
                it.type == 0
            }


        val contentList = plotExplanationList.map {
            it.plotChild
        }

        val params = hashMapOf<String, String>()
        params["taskId"] = taskId!!
        params["sentences"] = GsonUtil.toJson(contentList)

        params["voiceType"] = narrateData!!.voiceover!!.type
        params["volume"] = narrateData!!.voiceover!!.volume.toString()

        LogUtil.i(TAG, "maps = ${GsonUtil.toJson(params)}")
        val data = disException {
            SubmitMapRequestJob(params).onWork()
        }
        LogUtil.i(TAG, "data = $data")
        //是否云端同步过
        narrateData?.synCloud = true
        narrateData!!.isRebuildTTS = true
        narrateData!!.saveWorkInfoToLocal(data.taskId)
        stateLiveData?.postLoading("配音中...")
        var status: WorksInfoResp? = null
        // Ends when a fetched status is anything other than 7, or when cancel() has cleared
        // isAlive. It does not run at all if isAlive is already false.
        while ((status == null || status.info.status == 7) && isAlive) {
            status = disException {
                FetchTxt2ImgStatusJob(data).onWork()
            }
            if (status.info.status == 7) {
                this.plotExplanationListLiveData.postLoading("正在配音中...")
                delay(5000)
            }
            LogUtil.i(TAG, "status = ${status.info.status}")
        }
        return data
    }

    /**
     * Sends each child's speakId, text, times and voiceover flag. Options, taskId and the
     * thumbnail path as coverUrl are added only when present. The draft is saved under the
     * returned taskId, and the result is polled every 5 seconds while its status is 5.
     */
    suspend fun synRequestRewrite(taskId: String?, stateLiveData: StateLiveData<String>? = null): Txt2ImgResp {

        val params = hashMapOf<String, String>()
        val plotExplanationList =
            narrateData!!.plotExplanation!!.filter {
                it.type == 0
            }
        val contentList = plotExplanationList.map {
            it.plotChild
        }

        val parameterContentList = contentList.map {
            ParameterContent(it!!.speakId, it.text, it.start_time, it.end_time, it.isVoiceover)
        }


        params["contentList"] = GsonUtil.toJson(parameterContentList)
        if (narrateData!!.options != null) {
            params["options"] = narrateData!!.options!!
        }
        if (taskId?.isNotEmpty() == true) {
            params["taskId"] = taskId
        }
        if (narrateData!!.thumbnailPath != null) {
            params["coverUrl"] = narrateData!!.thumbnailPath!!
        }

        LogUtil.i(TAG, "maps = $params")
        val data = disException { QueryMapRequestJob(params).onWork() }
        narrateData?.synCloud = true
        // The entity returned by the first save is kept so the final state can be written back to
        // it after polling.
        val resp = narrateData!!.saveWorkInfoToLocal(data.taskId)
        stateLiveData?.postLoading()
        var entity: WorksInfoResp? = null
        plotExplanationListLiveData.postLoading()
        while ((entity == null || entity.info.status == 5) && isAlive) {
            entity = disException {
                FetchTxt2ImgResultJob(data).onWork()
            }
            if (entity.info.status == 5) {
                this.plotExplanationListLiveData.postLoading("文案创作中")
                delay(5000)
            }
            LogUtil.i(TAG, "status = ${entity.info.status}")
        }
        narrateData?.synCloud = true
        // The draft is serialized again after polling. If the JSON is longer than getMaxMemory(),
        // it goes to TextCache under the task id and the database field is left null.
        resp.info = GsonUtil.toJson(narrateData)
        if (resp.info!!.length > getMaxMemory()) {
            TextCache.writeText(data.taskId, resp.info!!)
            resp.info = null
        }
        // Stores the last polled result. This is null JSON if isAlive was already false, because
        // then no fetch ran.
        resp.workInfo = GsonUtil.toJson(entity)
        CartoonDraftRepository.getInstance().database.cacheDao()
            .update(resp)
        LogUtil.i(TAG, "真正开始重新生成文案")
        return data

    }

    /**
     * Starts SaveHistoryTask on the IO dispatcher with the same arguments as realdAddHistory. By
     * default it pushes a snapshot with the current timestamp and nothing else changed.
     */
    fun addHistory(
        title: CaptionData? = null,
        caption: CaptionData? = null,
        time: Long = 0,
        imageList: List<CartoonImgClip>? = null,
        srList: List<CartoonTimelineItem>? = null,
        videoWipeOffConfig: VideoBlurConfig? = null,
        blurConfig: VideoBlurConfig? = null,
        bgmConfig: BgmConfig? = null,
        videoContent: List<VideoData?>? = null,
        isAdd: Boolean = true,
        isChangeList:Boolean = false
    ) {
        this.viewModelScope.launch(Dispatchers.IO) {
            SaveHistoryTask(
                this@VideoSecondRationViewModel,
                isAdd,
                title,
                caption,
                time,
                imageList,
                srList,
                videoWipeOffConfig,
                blurConfig,
                bgmConfig,
                videoContent,
                isChangeList
            ).run()
        }
    }

    /**
     * Records each child's videoData, nulls included. Nothing is recorded when there is no draft
     * or no children.
     */
    fun addVideoHistory(isAdd: Boolean = true) {
        val videoList = narrateData?.plotExplanation?.filter {
            it.type == 0
        }?.map {
            it.plotChild?.videoData
        }
        if (videoList?.isNotEmpty() == true) {
            addHistory(videoContent = videoList, isAdd = isAdd)
        }


    }

    fun cancel() {
        isAlive = false
    }

    /**
     * 选择配音角色
     */
    fun chooseRole(roleName: String?) {
        LogUtil.i(TAG, "chooseRole roleName = $roleName")
        if (roleName == null) return
        this.chooseRole(roleName, this.narrateData!!)
        this.changeRoleLiveData.postSuccess(this.narrateData!!)
    }

    /**
     * Starts LoadNarrateDataTask with the extras on the IO dispatcher.
     */
    fun createNarrateData(intent: Bundle) {
        viewModelScope.launch(Dispatchers.IO) {
            LoadNarrateDataTask(this@VideoSecondRationViewModel, intent).run()
        }
    }

    /**
     * 角色选择
     * @param roleName 角色名称
     * @param scriptData 脚本数据
     */
    private fun chooseRole(roleName: String, scriptData: PlayRecreateEdit) {
        val videoContent = scriptData.videoContent
        val speakList = videoContent?.speakList ?: return
        var speakId = ""
        speakList.forEach {
            if (it.speakName == roleName) {
                speakId = it.speakId!!
                scriptData.voiceover?.name = it.speakName
            }
        }
        scriptData.plotExplanation!!.forEach {
            if (it.plotChild != null && speakId == it.plotChild?.speakId) {
                it.plotChild?.isVoiceover = true
            } else if (it.plotChild != null) {
                it.plotChild?.isVoiceover = false
            }
            if (it.plotParent != null && speakId == it.plotParent?.speakId) {
                it.plotParent?.isShow = false
            } else if (it.plotParent != null) {
                it.plotParent?.isShow = true
            }
        }


    }

    /**
     * Starts SaveTitleJob on the IO dispatcher. The method is open for subclasses.
     */
    open fun saveTitle(title: String) {
        this@VideoSecondRationViewModel.viewModelScope.launch(Dispatchers.IO) {
            SaveTitleJob(this@VideoSecondRationViewModel, title).onWork()
        }

    }

    /**
     * 保存作品至本地缓存
     */
    fun saveWorkInfoToLocal(): StateLiveData<Boolean> {
        // Without a taskId, the returned LiveData already holds error -1 and no save is started.
        val taskId = this.taskId
        if (taskId == null) {
            val stateLiveData = StateLiveData<Boolean>()
            stateLiveData.postError(-1, "数据异常：作品不存在")
            return stateLiveData
        }

        return saveWorkInfoToLocal(taskId)
    }
    /**
     * Starts SyncCaptionLocalJob, which reports through the returned LiveData.
     */
    open fun saveWorkInfoToLocalFormEdit(taskId: String): StateLiveData<Boolean> {
        val stateLiveData = StateLiveData<Boolean>()
        viewModelScope.launch(Dispatchers.IO) {
            SyncCaptionLocalJob(taskId, this@VideoSecondRationViewModel, stateLiveData).onWork()
        }

        return stateLiveData
    }

    /**
     * 保存作品至本地缓存
     * @param taskId 任务id
     */
    open fun saveWorkInfoToLocal(taskId: String): StateLiveData<Boolean> {
        // The returned LiveData is filled later by SaveWorkInfoJob running on the IO dispatcher.
        val state = StateLiveData<Boolean>()
        viewModelScope.launch(Dispatchers.IO) {
            SaveWorkInfoJob(this@VideoSecondRationViewModel, taskId, state).onWork()
        }
        return state

    }

    /**
     * Finds the entity by taskId or creates one. "original" is written only when the entity is
     * new, so it keeps the first saved state while "info" is overwritten on every save. Info
     * longer than getMaxMemory() goes to TextCache instead. localId then takes the entity's
     * worksId.
     */
    suspend fun PlayRecreateEdit.saveWorkInfoToLocal(taskId: String): WorksInfoEntity {
        val dao = CartoonDraftRepository.getInstance().database.cacheDao()
        val existence = dao.findByTaskId(taskId)
        val resp = (existence) ?: WorksInfoEntity(taskId)
        if (existence == null) {
            resp.original = GsonUtil.toJson(this)
        }
        resp.info = GsonUtil.toJson(this)
        //数据过大时写入文本缓存,不存入数据库
        if (resp.info!!.length > getMaxMemory()) {
            TextCache.writeText(taskId, GsonUtil.toJson(this))
            resp.info = null
        }
        LogUtil.i(TAG, "保存作品信息到本地:${resp.info?.length}")
        // The config JSON is replaced only when a config is set, so an existing value stays
        // otherwise.
        this@VideoSecondRationViewModel.config?.also {
            resp.config = GsonUtil.toJson(it)
        }
        if (existence == null) {
            dao.insertDraft(resp)
        } else {
            dao.update(resp)
        }
        localId = resp.worksId
        return resp
    }


    /**
     * 加载作品信息
     * @param taskId 任务id
     */
    fun loadWorkInfo(taskId: String) {
        LogUtil.i(TAG, "加载作品:${taskId}")
        this.viewModelScope.launch(Dispatchers.IO) {
            with(LoadWorkInfoCoroutine(this@VideoSecondRationViewModel, taskId)) { loadWorkInfo() }
        }
        this.clearCacheFileData()

    }

    private fun disSecondOptions() {
    }

    /**
     * Runs in GlobalScope, so clearing the ViewModel does not cancel it. The answer reaches the
     * caller through block.
     */
    fun hasData(taskId: String, block: ((data: Boolean) -> Unit)) {
        GlobalScope.launch {
            QueryWorkInfoTask(taskId, this@VideoSecondRationViewModel, block).run()
        }
    }

    /**
     * Returns at once. LoadTtsVoicesBlock fills the LiveData with the voice list from the IO
     * dispatcher.
     */
    fun loadBubConfig(): StateLiveData<List<TtsVoiceBean>> {
        val stateLiveData = StateLiveData<List<TtsVoiceBean>>()
        this.viewModelScope.launch(Dispatchers.IO) {
            LoadTtsVoicesBlock(this@VideoSecondRationViewModel, stateLiveData)()
        }
        return stateLiveData
    }

    /**
     * Returns the first speaker whose name matches, or an empty string when none matches. A match
     * with a null speakId throws.
     */
    fun getSpeakId(speakName: String, speakList: List<Speak>): String {
        speakList.forEach {
            if (it.speakName == speakName) {
                return it.speakId!!
            }
        }
        return ""
    }

    /**
     * Starts RebuildTtsTask on the IO dispatcher with a weak reference to the activity.
     */
    fun rebuildTTS(weakReference: WeakReference<AppCompatActivity>) {
        this.viewModelScope.launch(Dispatchers.IO) {
            RebuildTtsTask(this@VideoSecondRationViewModel, weakReference).run()
        }
    }

    /**
     * Starts RebuildRewriteTask on the IO dispatcher with the activity reference and the optional
     * taskId.
     */
    fun rebuildRewrite(taskId: String?, weakReference: WeakReference<AppCompatActivity>) {
        this.viewModelScope.launch(Dispatchers.IO) {
            RebuildRewriteTask(this@VideoSecondRationViewModel, weakReference, taskId).run()
        }
    }

    fun createTTS(taskId: String?): StateLiveData<String> {
        val liveData = StateLiveData<String>()
        // A null taskId returns error -1 at once instead of starting CreateTtsTask.
        if (taskId == null) {
            liveData.postError(-1, "数据异常：作品不存在")
            return liveData
        }

        this.viewModelScope.launch(Dispatchers.IO) {
            CreateTtsTask(this@VideoSecondRationViewModel, taskId, liveData).run()
        }
        return liveData

    }

    /**
     * Unlike createTTS, a null taskId is passed through to RewriteRequestTask unchanged.
     */
    fun requestRewrite(taskId: String? = null): StateLiveData<String> {


        val liveData = StateLiveData<String>()
        this.viewModelScope.launch(Dispatchers.IO) {
            RewriteRequestTask(this@VideoSecondRationViewModel, taskId, liveData).run()
        }
        return liveData
    }

}
