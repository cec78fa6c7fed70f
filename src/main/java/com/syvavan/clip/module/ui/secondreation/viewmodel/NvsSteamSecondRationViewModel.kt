/*
 * Drives the shared timeline held by NvsSteamManager.instance for one editing screen: it loads
 * video clips and an optional audio-only track, then layers on background music, captions, a
 * title, per-clip backgrounds, borders, mirroring, filters, special effects, scenes, and blur or
 * mosaic effects. Heavier steps are handed to task objects launched in viewModelScope on the IO or
 * Main dispatcher; each receives this view model and works with its shared fields (captionData,
 * titleData, taskId, localId, jalleDexConfig). The single-item update methods apply one change and
 * call preview() straight away. The updateAll methods walk a list, usually after clearing that
 * kind of effect, and call preview only when isRefresh is true. List positions are passed to the
 * manager as clip indexes.
 */
package com.syvavan.clip.module.ui.secondreation.viewmodel

import android.graphics.PointF
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewModelScope
import R.ColorResources
import R.EditorUtils
import com.syvavan.clip.module.util.GsonUtil
import app.filetransfer.PermissionHelper
import app.model3.TimelineUtils
import app.jalledex.tasks.AddBgmTask
import app.jalledex.tasks.AppendCaptionTask
import app.jalledex.tasks.BgmCleaner
import app.jalledex.tasks.BgmInfoLoader
import app.jalledex.tasks.BgmMediaSetter
import app.jalledex.tasks.CaptionAppendTask
import app.jalledex.tasks.CaptionRefreshTask
import app.jalledex.tasks.JalleDexConfigLoader
import app.jalledex.tasks.TitleSetupTask
import app.jalledex.tasks.VideoBlurConfigSaver
import app.subtitle.MmkvStore
import app.video.editing.ScaleAndRotateBean
import com.syvavan.clip.module.bean.AudioData
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.bean.CaptionData
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.Content
import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.bean.PlotExplanation
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.SubtitleConfigBean
import com.syvavan.clip.module.bean.VideoBackgroundConfig
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.SizeUtils
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * State shared with the task classes; every timeline change goes through NvsSteamManager.instance
 * rather than anything held here.
 */
class NvsSteamSecondRationViewModel : NvsSteamViewModel() {

    //二创配置
    var jalleDexConfig: JalleDexConfig? = null

    /**
     * Used by updateAllBackground for clips whose own config is null, so every clip index still
     * gets an updateBackground call.
     */
    private val defaultBackgroundConfig = VideoBackgroundConfig(1, "", false)


    /**
     * Created on demand by appendCaption. updateCaption changes it only when it already exists and
     * then posts it through captionChangeLiveData.
     */
    var captionData: CaptionData? = null
    /**
     * Created on demand by updateTitle, which stores only the SrtConfig in it.
     */
    var titleData: CaptionData? = null

    /**
     * Part of the MMKV key that appendCaption reads the caption style from. A null id falls back
     * to 0, so every item without an id shares the key "cartoonSrtConfig_0".
     */
    var localId: Long? = null

    /**
     * "0" marks an unset task: loadSecondVideoFxConfig posts an error at once. appendCaption also
     * uses this value to look up the stored subtitle layout.
     */
    var taskId: String = "0"

    /**
     * Only setNvsSteamData takes this lock; none of the other methods here acquire it.
     */
    val lock = ReentrantLock()  //互斥量,用于时间线操作

    /**
     * Receives the current captionData, which may be null, after every successful updateCaption.
     */
    val captionChangeLiveData = StateLiveData<CaptionData?>()

    /**
     * Rebuilds the timeline from an edit record. It keeps the plot entries of type 0 and appends
     * their child contents after media permission is granted. It then sets the cover, prepares the
     * timeline and finally invokes callback. isShowCaption is not read here.
     */
    fun setNvsSteamData(
        weakReference: WeakReference<AppCompatActivity>,
        data: PlayRecreateEdit,
        isShowCaption: Boolean = true,
        isOnlyAudio: Boolean,
        callback: (() -> Unit)?
    ) {
        LogUtil.i(TAG, "setNvsSteamData")
        lock.lock()
        try {
            val nvsSteamManager = NvsSteamManager.instance
            // Clearing only happens when the manager is already prepared, so the first load skips
            // it and later loads start from an empty timeline.
            val isInit = nvsSteamManager.isPrepare()
            if (isInit) {
                nvsSteamManager.clearAllCaption()
                nvsSteamManager.clearAllClip()
            }
            // Example: entries of types 0, 1, 0 give two contents. A null plotChild on a kept
            // entry throws, and that exception is caught below. A null plotExplanation returns
            // early, but finally still releases the lock.
            val c = data.plotExplanation?.filter {
                it.type == 0
            }?.map {
                it.plotChild!!
            } ?: return
            // With no contents, no permission is requested and callback is never invoked.
            if (c.isEmpty()) return
            // If the activity has already been collected, this throws. The catch absorbs it, and
            // callback is not called.
            val act = weakReference.get()!!
            // The order inside the callback matters: clips are appended before the cover and
            // before prepare(), and the caller's callback only runs after prepare().
            PermissionHelper.requestMediaPermissions(act, callBack = { _ ->
                val st = System.currentTimeMillis()
                this.appendClip(c, isOnlyAudio)
                LogUtil.i(TAG, "添加视频耗时：${System.currentTimeMillis() - st}")
                NvsSteamManager.instance.appendCover(data.thumbnailPath)
                NvsSteamManager.instance.prepare()
                callback?.run {
                    this.invoke()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            lock.unlock()
        }
    }

    //添加背景音乐
    fun setBgmInfo(bgmInfo: BgmInfoWrapper) {
        viewModelScope.launch(Dispatchers.Main) {
            BgmCleaner().run()
        }
        when (bgmInfo.type) {
            1 -> {
                viewModelScope.launch(Dispatchers.IO) {
                    AddBgmTask(bgmInfo, this@NvsSteamSecondRationViewModel).run()
                }
            }
            2 -> {
                val localBgmInfo = bgmInfo.localBgmInfo ?: return
                if (localBgmInfo.realPath.isNullOrEmpty()) {
                    return
                } else {
                    val file = File(localBgmInfo.realPath)
                    if (!file.exists()) {
                        return
                    }
                    LogUtil.i(TAG, "添加本地音乐")
                    // The per-track volume is stored as JSON under a key built from the md5 of
                    // playUrl. When nothing is stored, the volume falls back to 0.5.
                    val key = "bgmVolume_" + EditorUtils.md5Hex(bgmInfo.playUrl)
                    val store = MmkvStore.readMmkvString(Float::class.java, "clazz", key)
                    val volume = store?.let { GsonUtil.fromJson(it, Float::class.java) }
                    viewModelScope.launch(Dispatchers.Main) {
                        BgmMediaSetter(localBgmInfo, volume ?: 0.5f).run()
                    }
                }
                return
            }
            else -> {
                return
            }
        }
    }

    /**
     * Loads the saved music setup on IO through BgmInfoLoader, which receives this view model.
     */
    fun initBGM() {
        viewModelScope.launch(Dispatchers.IO) {
            BgmInfoLoader(this@NvsSteamSecondRationViewModel).run()
        }
    }

    /**
     * Persists the wipe-off config on IO. Its only caller is updateWipeOff, which saves on every
     * call, even when nothing is drawn.
     */
    private fun saveSecondVideoFxConfig(videoWipeOffConfig: VideoBlurConfig? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            VideoBlurConfigSaver(this@NvsSteamSecondRationViewModel, videoWipeOffConfig).run()
        }
    }

    /**
     * Returns the LiveData at once; JalleDexConfigLoader posts the result into it later from IO.
     * When taskId is still "0", the error is posted before the LiveData is returned and no loader
     * is started.
     */
    fun loadSecondVideoFxConfig(): StateLiveData<JalleDexConfig> {
        LogUtil.i(TAG, "加载视频特效配置")
        val result = StateLiveData<JalleDexConfig>()
        if (taskId == "0") {
            result.postError(-1, "taskId is 0")
            LogUtil.i(TAG, "加载视频特效配置 失败")
            return result
        }
        viewModelScope.launch(Dispatchers.IO) {
            JalleDexConfigLoader(this@NvsSteamSecondRationViewModel, result).run()
        }
        return result
    }

    /**
     * Starts AppendCaptionTask on IO with the subtitle items and optional title. initCaption below
     * starts a different task class, CaptionAppendTask.
     */
    fun setCaptionData(srtData: MutableList<CartoonTimelineItem>, title: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            AppendCaptionTask(this@NvsSteamSecondRationViewModel, srtData, title).run()
        }
    }

    /**
     * Default subtitle position, used by appendCaption when the stored subtitle layout has no
     * subtitle. It always returns the point (0, -300).
     */
    private fun createCaptionProperty(): ScaleAndRotateBean {
        val width = NvsSteamManager.instance.resolutionWidth
        val height = NvsSteamManager.instance.resolutionHeight
        val offset = SizeUtils.dp2px(100F)
        val baseY: Float = when {
            width == height -> {
                (height * 0.5f - offset * 0.5)
            }
            width > height -> {
                height * 0.5f
            }
            else -> {
                (height * 0.5f - offset * 0.4)
            }
        }.toFloat()
        LogUtil.i(TAG, " minSubTitleTranslateY = $baseY")
        val point = PointF(0F, -300F)
        return ScaleAndRotateBean(point)
    }

    /**
     * Default title position, a vertical offset that depends on aspect ratio. Example with offset
     * 300 px: square 1080 gives 540 - 150 = 390; portrait 1080x1920 gives 960 - 120 = 840;
     * landscape with height 1080 gives 540.
     */
    private fun createTitleProperty(): ScaleAndRotateBean {
        val width = NvsSteamManager.instance.resolutionWidth
        val height = NvsSteamManager.instance.resolutionHeight
        val offset = SizeUtils.dp2px(100F)
        // Mixing in offset * 0.5, a Double, makes each branch a Double, which is why the result is
        // converted with toFloat().
        val baseY: Float = when {
            width == height -> {
                (height * 0.5f - offset * 0.5)
            }
            width > height -> {
                height * 0.5f
            }
            else -> {
                (height * 0.5f - offset * 0.4)
            }
        }.toFloat()
        val point = PointF(0F, baseY)
        return ScaleAndRotateBean(point)
    }

    /**
     * Each list position is used as a clip index, so the list order must follow the clip order on
     * the timeline.
     */
    fun updateAllBackground(imageData: MutableList<CartoonImgClip>, isRefresh: Boolean) {
        imageData.forEachIndexed { index, cartoonImgClip ->
            if (cartoonImgClip.videoBackgroundConfig != null) {
                LogUtil.i(TAG, "index:$index  ${cartoonImgClip.videoBackgroundConfig} + ${cartoonImgClip.videoBackgroundConfig?.hashCode()}")
            }
            NvsSteamManager.instance.updateBackground(index,
                cartoonImgClip.videoBackgroundConfig ?: defaultBackgroundConfig
            )
        }
        if (isRefresh) {
            NvsSteamManager.instance.preview()
        }
    }

    /**
     * Targets the effect by time range (start, duration) rather than by index, then previews right
     * away.
     */
    fun updateBorder(item: CartoonImgClip) {
        NvsSteamManager.instance.updateCurrentBorder(
            item.start.toLong(),
            item.duration,
            item.border
        )
        NvsSteamManager.instance.preview()
    }

    /**
     * All three bulk effect methods add entries with addTimeVideoFx. What tells them apart is
     * which clean call runs first and which field of the clip (border, filter or specialEffect) is
     * passed.
     */
    fun updateAllBorder(datas: MutableList<CartoonImgClip>, isRefresh: Boolean = true) {
        NvsSteamManager.instance.cleanAllBorder()
        datas.forEach {
            NvsSteamManager.instance.addTimeVideoFx(
                it.start.toLong(),
                it.duration,
                it.border
            )
        }
        if (isRefresh) {
            NvsSteamManager.instance.preview()
        }
    }

    /**
     * A null item turns mirroring off for that position.
     */
    fun updateMirror(item: CartoonImgClip?, position: Int) {
        NvsSteamManager.instance.toMirror(item?.isMirror ?: false, position)
        NvsSteamManager.instance.preview()
    }

    fun updateAllMirror(datas: MutableList<CartoonImgClip>, isRefresh: Boolean = true) {
        datas.forEachIndexed { index, cartoonImgClip ->
            NvsSteamManager.instance.toMirror(cartoonImgClip.isMirror, index)
        }
        if (isRefresh) {
            NvsSteamManager.instance.preview()
        }
    }

    fun updateFilter(cartoonImgClip: CartoonImgClip) {
        NvsSteamManager.instance.updateFilter(
            cartoonImgClip.start.toLong(),
            cartoonImgClip.duration,
            cartoonImgClip.filter
        )
        NvsSteamManager.instance.preview()
    }

    fun updateAllFilter(datas: MutableList<CartoonImgClip>, isRefresh: Boolean = true) {
        NvsSteamManager.instance.cleanAllFilter()
        datas.forEach {
            NvsSteamManager.instance.addTimeVideoFx(it.start.toLong(), it.duration, it.filter)
        }
        if (isRefresh) {
            NvsSteamManager.instance.preview()
        }
    }

    fun updateSpecialEffect(item: CartoonImgClip) {
        NvsSteamManager.instance.updateCurrentSpecialEffect(
            item.start.toLong(),
            item.duration,
            item.specialEffect
        )
        NvsSteamManager.instance.preview()
    }

    fun updateAllSpecialEffect(datas: MutableList<CartoonImgClip>, isRefresh: Boolean = true) {
        NvsSteamManager.instance.cleanAllSpecialEffect()
        datas.forEach {
            NvsSteamManager.instance.addTimeVideoFx(
                it.start.toLong(),
                it.duration,
                it.specialEffect
            )
        }
        if (isRefresh) {
            NvsSteamManager.instance.preview()
        }
    }

    fun updateScene(index: Int, p: Int) {
        // p must be a valid index into ColorResources.sceneTable, or this throws.
        NvsSteamManager.instance.updateScene(
            index,
            ColorResources.sceneTable[p],
            true
        )
        NvsSteamManager.instance.preview()
    }

    /**
     * Same indexing rule as updateScene: each clip's scene must be a valid position in
     * ColorResources.sceneTable. The third argument is false here, whereas updateScene passes
     * true.
     */
    fun updateAllScene(datas: MutableList<CartoonImgClip>, isRefresh: Boolean = true) {
        datas.forEachIndexed { index, cartoonImgClip ->
            NvsSteamManager.instance.updateScene(
                index,
                ColorResources.sceneTable[cartoonImgClip.scene],
                false
            )
        }
        if (isRefresh) {
            NvsSteamManager.instance.preview()
        }
    }

    /**
     * Swaps only the media path of the clip at each index and keeps the existing timeline
     * structure; null entries leave their clip unchanged.
     */
    fun updateVideoContent(videoContent: MutableList<VideoData>, isRefresh: Boolean) {
        LogUtil.i(TAG, "恢复视频数据:${GsonUtil.toJson(videoContent)}")
        videoContent.forEachIndexed { index, videoData ->
            if (videoData != null) {
                TimelineUtils.updateVideoClip(NvsSteamManager.instance, index, videoData.path)
            }
        }
        if (isRefresh) {
            NvsSteamManager.instance.preview()
        }
    }

    /**
     * Full rebuild: the clips are cleared, the cover is reset and the contents are appended again
     * with their original audio. The playhead timestamp is read before prepare(), and preview
     * returns to that same position.
     */
    fun updateAllVideoContent(content: MutableList<Content>, isRefresh: Boolean) {
        NvsSteamManager.instance.clearAllClip()
        NvsSteamManager.instance.resetCover()
        this.appendClip(content, false)
        val timestamp = NvsSteamManager.instance.getTimestamp()
        NvsSteamManager.instance.prepare()
        if (isRefresh) {
            NvsSteamManager.instance.preview(timestamp, true)
        }
    }

    /**
     * Appends one video clip per content that has videoData; contents without it are skipped,
     * along with their audio. The stored sound volume (default 1) is applied to every separate
     * audio clip.
     */
    private fun appendClip(contents: List<Content>, isOnlyAudio: Boolean) {
        val key = "customVolumeType_" + EditorUtils.md5Hex("sound_volume")
        val storeValue = MmkvStore.readMmkvString(Float::class.java, "clazz", key)
        val audioVolume = storeValue?.let { GsonUtil.fromJson(it, Float::class.java) } ?: 1f
        contents.forEach {
            val videoData = it.videoData ?: return@forEach
            val audioData = it.audioData
            val clip = NvsSteamManager.instance.appendVideoClip(
                videoData.path,
                videoData.trimIn,
                videoData.trimOut,
                false
            )
            // The speed is originalDuration / duration. Example: 10000 over 5000 plays at 2.0x, so
            // the clip fills half its source time.
            clip?.changeSpeed(videoData.originalDuration.toDouble() / videoData.duration)
            // In audio-only mode the video track is muted and a separate audio clip is placed at
            // the content's start_time. It uses the content's own audio if present; otherwise it
            // uses the video file trimmed to the same trimIn and trimOut.
            if (isOnlyAudio) {
                NvsSteamManager.instance.setVideoMute()
                if (audioData != null) {
                    val audioClip = NvsSteamManager.instance.addAudio(
                        audioData.path,
                        it.start_time.toLong(),
                        audioData.duration.toLong()
                    )
                    audioClip?.setVolumeGain(audioVolume, audioVolume)
                } else {
                    val audioClip = NvsSteamManager.instance.addAudio(
                        videoData.path,
                        it.start_time.toLong(),
                        videoData.trimIn,
                        videoData.trimOut
                    )
                    audioClip?.setVolumeGain(audioVolume, audioVolume)
                }
            }
        }
    }

    //处理视频
    fun updateVideo(plotExplanation: MutableList<PlotExplanation>, content: Content?) {
        if (content == null) {
            return
        }
        try {
            TimelineUtils.updateVideoClip(
                NvsSteamManager.instance,
                content.index,
                content.videoData!!.path
            )
            NvsSteamManager.instance.prepare()
            NvsSteamManager.instance.preview(content.start_time.toLong(), true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The Srt is always replaced with zero times and the given text, even when text is null.
     * config and subtitle overwrite captionData only when non-null, but all three values are
     * passed to the manager as given.
     */
    fun updateCaption(text: String? = null, config: SrtConfig? = null, subtitle: ScaleAndRotateBean? = null) {
        try {
            LogUtil.i(TAG, "修改字幕:$text")
            captionData?.run {
                this.srt = Srt(0.0, 0.0, text, "")
            }
            if (config != null) {
                captionData?.run {
                    this.config = config
                }
            }
            if (subtitle != null) {
                captionData?.run {
                    this.scaleAndRotateBean = subtitle
                }
            }
            NvsSteamManager.instance.updateCaption(text, config, subtitle)
            NvsSteamManager.instance.preview()
            captionChangeLiveData.postSuccess(captionData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Changes the manager's current caption only; captionData and captionChangeLiveData are left
     * untouched.
     */
    fun updateCurrentCaption(config: SrtConfig? = null, subtitle: ScaleAndRotateBean? = null) {
        NvsSteamManager.instance.updateCurrentCaption(config, subtitle)
        NvsSteamManager.instance.preview()
    }

    fun showCaption(srtData: MutableList<CartoonTimelineItem>, caption: CaptionData) {
        updateAllCaption(srtData, caption, true)
    }

    /**
     * The caption index is worked out from srtData before the captions are re-added. A null
     * caption.config throws here, and nothing in this method catches it.
     */
    fun updateAllCaption(
        srtData: MutableList<CartoonTimelineItem>,
        caption: CaptionData,
        isRefresh: Boolean = true
    ) {
        NvsSteamManager.instance.clearAllCaption()
        NvsSteamManager.instance.captionIndex =
            NvsSteamManager.instance.getCurrentTimeCaptionIndex(srtData)
        LogUtil.i(
            TAG,
            "captionIndex:" + NvsSteamManager.instance.captionIndex
        )
        NvsSteamManager.instance.addAllCaption(srtData, caption.config!!, caption.scaleAndRotateBean)
        if (isRefresh) {
            NvsSteamManager.instance.refreshCaption()
        }
    }

    /**
     * Starts CaptionAppendTask on IO; the relation to setCaptionData's task depends on those
     * classes.
     */
    fun initCaption(srtData: MutableList<CartoonTimelineItem>, title: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            CaptionAppendTask(this@NvsSteamSecondRationViewModel, srtData, title).run()
        }
    }

    /**
     * Sets up captionData before CaptionRefreshTask runs on Main with callback. The style is read
     * from MMKV under the localId key; when none is stored, a default is built from the timeline
     * height.
     */
    suspend fun appendCaption(srtData: MutableList<CartoonTimelineItem>, callback: () -> Unit) {
        if (captionData == null) {
            captionData = CaptionData()
        }
        val height =
            NvsSteamManager.instance.resolutionHeight.toFloat() //用于初始化字幕设置
        val srtConfigJson = MmkvStore.readMmkvString(
            SrtConfig::class.java, "clazz",
            "cartoonSrtConfig_" + (localId ?: 0L)
        )
        val srtConfig = srtConfigJson?.let {
            GsonUtil.fromJson(it, SrtConfig::class.java)
        } ?: SrtConfig.srtDefaultByHeight(height)
        // A stored layout keeps its head and only gains a default subtitle if that one is missing.
        // Without a stored layout, a new bean is built with default subtitle and title positions;
        // it is not saved here.
        val subtitleConfig =
            NvsSteamConfigRepository.getSubtitleConfig(taskId)?.run {
                if (this.subtitle == null) {
                    this.subtitle = createCaptionProperty()
                }
                this
            } ?: SubtitleConfigBean(
                taskId = taskId,
                subtitle = createCaptionProperty(),
                head = createTitleProperty()
            )

        captionData?.run {
            this.config = srtConfig
            this.scaleAndRotateBean = subtitleConfig.subtitle
        }
        viewModelScope.launch(Dispatchers.Main) {
            CaptionRefreshTask(this@NvsSteamSecondRationViewModel, srtData, callback).run()
        }
    }

    /**
     * Clears every caption and refreshes captions only; captionData keeps its values, so
     * appendCaption or showCaption can restore them.
     */
    fun hideCaption() {
        NvsSteamManager.instance.clearAllCaption()
        NvsSteamManager.instance.refreshCaption()
    }

    /**
     * Only the SrtConfig is kept in titleData; scaleAndRotateBean goes to the manager but is not
     * stored.
     */
    fun updateTitle(srtConfig: SrtConfig, scaleAndRotateBean: ScaleAndRotateBean? = null) {
        if (titleData == null) {
            titleData = CaptionData()
        }
        titleData?.run {
            this.config = srtConfig
        }
        NvsSteamManager.instance.updateTitle(srtConfig, scaleAndRotateBean)
        NvsSteamManager.instance.refreshTitle()
    }

    fun setTitleDirection(vertical: Boolean) {
        NvsSteamManager.instance.setTitleVerticalLayout(vertical)
        NvsSteamManager.instance.preview()
    }

    fun deleteTitle() {
        NvsSteamManager.instance.deleteTitle()
        NvsSteamManager.instance.preview()
    }

    /**
     * With null text, no task starts and callback is never invoked. Otherwise TitleSetupTask on IO
     * receives all arguments, including isRefresh and callback.
     */
    fun appendTitle(
        text: String?,
        srtConfig: SrtConfig,
        scaleAndRotateBean: ScaleAndRotateBean? = null,
        isRefresh: Boolean = true,
        callback: (() -> Unit)? = null
    ) {
        if (text == null) {
            return
        } else {
            LogUtil.i(TAG, "appendTitle")
            viewModelScope.launch(Dispatchers.IO) {
                TitleSetupTask(
                    this@NvsSteamSecondRationViewModel,
                    text,
                    srtConfig,
                    scaleAndRotateBean,
                    isRefresh,
                    callback
                ).run()
            }
        }
    }

    fun updateCover(data: String) {
        NvsSteamManager.instance.updateCover(data)
        NvsSteamManager.instance.preview()
    }

    /**
     * A null config becomes a closed config with blurType 3, so it removes the caption effect and
     * is still saved. When the config is open but fxData is null, nothing is added or removed.
     * Exceptions are caught.
     */
    fun updateWipeOff(
        videoWipeOffConfig: VideoBlurConfig?,
        isRefresh: Boolean = true
    ) {
        try {
            val fxConfig = videoWipeOffConfig ?: VideoBlurConfig(
                isOpen = false,
                blurType = 3
            )
            this.saveSecondVideoFxConfig(fxConfig)
            if (fxConfig.isOpen) {
                if (fxConfig.fxData != null) {
                    NvsSteamManager.instance.addWipeOffCaption(fxConfig.fxData!!, 80)
                }
            } else {
                NvsSteamManager.instance.removeWipeOffCaption()
            }
            if (isRefresh) {
                NvsSteamManager.instance.preview()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Places the clips back to back. Example: durations 2.5 and 3 start at 0 and 2500 and end at
     * 5500. Null entries and null paths are skipped without moving the start time.
     */
    private fun addAudio(audioData: MutableList<AudioData>) {
        var startTime: Long = 0
        audioData.forEach {
            if (it == null) return@forEach
            val audioPath = it.path ?: return@forEach
            val duration = (it.duration * 1000).toLong()
            NvsSteamManager.instance.addAudio(audioPath, startTime, duration)
            startTime += duration
        }
    }

    /**
     * A null config removes both blur and mosaic and returns without preview, whatever isRefresh
     * says. blurType 2 selects blur and any other type selects mosaic; the other effect is removed
     * first, so only one kind stays active.
     */
    fun updateBlur(
        blurConfig: VideoBlurConfig?,
        isRefresh: Boolean = true
    ) {
        if (blurConfig == null) {
            NvsSteamManager.instance.removeBlurEffect()
            NvsSteamManager.instance.removeMosaicEffect()
            return
        }
        when (blurConfig.blurType) {
            2 -> {
                NvsSteamManager.instance.removeMosaicEffect()
                // An open config needs non-null fxData, or this throws; no catch covers it.
                if (blurConfig.isOpen) {
                    NvsSteamManager.instance.addBlurEffect(
                        blurConfig.fxData!!,
                        blurConfig.blurStrength.toInt()
                    )
                } else {
                    NvsSteamManager.instance.removeBlurEffect()
                }
            }
            else -> {
                NvsSteamManager.instance.removeBlurEffect()
                if (blurConfig.isOpen) {
                    NvsSteamManager.instance.addMosaicEffect(
                        blurConfig.fxData!!,
                        blurConfig.blurStrength.toInt(),
                        blurConfig.blurNumber.toInt()
                    )
                } else {
                    NvsSteamManager.instance.removeMosaicEffect()
                }
            }
        }
        if (isRefresh) {
            NvsSteamManager.instance.preview()
        }
    }
}
