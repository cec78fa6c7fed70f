package com.syvavan.clip.module.ui.act

import adapter.ImgAdapter
import adapter.SrtAdapter
import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.TextWaterMarkConfig
import com.syvavan.clip.module.bean.TimbreBean
import com.syvavan.clip.module.bean.TimbreInfo
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.clip.module.ui.dialog.ConfirmationDialog
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.libcore.base.BaseActivity
import com.google.gson.Gson
import com.meicam.sdk.NvsAudioTrack
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.meicam.sdk.NvsVideoTrack
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import app.repository.CartoonDraftRepository
import app.editor.ui.SubtitleUI
import editor.VideoPlayUI
import entity.DraftRecord
import helper.CacheReader
import app.subtitle.CaptionFactory
import helper.TitleCaptionBuilder
import io.reactivex.Observable
import json.JsonConverter
import rx.RxSchedulers
import support.KeyBuilder
import support.SaveDraftObserver
import R.ToastUtil

@SuppressLint("CheckResult")
class VideoEditingAct : BaseActivity(), View.OnClickListener {
    lateinit var subtitleUI: SubtitleUI
    lateinit var videoPlayUI: VideoPlayUI
    var hasCover = false
    var hasVideoTrack = false
    var streamingContext: NvsStreamingContext? = null
    lateinit var mTimeline: NvsTimeline
    var audioTrack: NvsAudioTrack? = null
    var bgmAudioTrack: NvsAudioTrack? = null
    lateinit var draftBean: CartoonDraft
    lateinit var imgAdapter: ImgAdapter
    lateinit var srtAdapter: SrtAdapter
    var titleCaption: NvsTimelineCaption? = null
    var stickerCaption: NvsTimelineCaption? = null
    var currentPosition: Long = 0
    var hasChanges = false // 是否有变更
    val requestCode: Int = 0
    var canvasWidth: Int = 0
    var canvasHeight: Int = 0
    var draftWrapper: DraftRecord? = null
    var currentTimbreId = 0
    val cacheMap: HashMap<Int, String> = HashMap()//缓存已经转换过的音色文件
    var playbackSpeed = 1.0
    val logTag = this.javaClass.simpleName
    var currentSrtIndex = -1
    var currentFilter = ""
    fun loadDraft() {
        // finish() does not stop this method, so the return is needed before the draft is read.
        if (draftWrapper == null || draftWrapper!!.draft == null || draftWrapper!!.draft!!.isEmpty()) {
            ToastUtil.show("数据错误，请退出重试")
            finish()
            return
        }
        // 日志单条长度有限，分段输出
        if (draftWrapper!!.draft!!.length > 1000) {
            val n: Int = draftWrapper!!.draft!!.length
            var i = 0
            while (i < n) {
                if (i + 1000 < n) Log.i(
                    "dkkkk$i",
                    draftWrapper!!.draft!!.substring(i, i + 1000)
                ) else Log.i(
                    "dkkkk$i",
                    draftWrapper!!.draft!!.substring(i, draftWrapper!!.draft!!.length)
                )
                i += 1000
            }
        } else {
            Log.i("dkkkk", draftWrapper!!.draft!!)
        }
        LogUtil.i(logTag, "获取的数据 draftBean----:${draftWrapper!!.draft}")
        draftBean = Gson().fromJson(draftWrapper!!.draft, CartoonDraft::class.java)
        // Only a null or non-empty imgList gets past here; an empty, non-null list goes straight
        // to the invalid-draft branch below.
        if (draftBean.imgList == null || draftBean.imgList!!.isNotEmpty()) {
            // Catches a null imgList or an empty srtList. With subtitles but no images the user is
            // offered a dialog; with no subtitles at all the draft is rejected.
            if (draftBean.srtList.isEmpty() || draftBean.imgList == null || draftBean.imgList!!.isEmpty()) {
                if (draftBean.srtList.isNotEmpty()) {
                    ConfirmationDialog(this, "当前无视频数据") { closeEditor() }.apply {
                        addDismissListener { resetSubtitleState() }
                        show()
                    }
                } else {
                    ToastUtil.show("数据异常，请重建作品")
                    onDraftInvalid()
                }
                return
            }
            // Fills in a default so the cache lookups below and the saved draft always have a
            // timbre id.
            if (draftBean.timbreInfo == null) {
                draftBean.timbreInfo = TimbreInfo("", "", TimbreBean.default().id, "")
            }
            // Keeps the original audio under the default timbre id, so returning to the default
            // voice can reuse it.
            if (!draftBean.timbreInfo?.originalAudioPath.isNullOrEmpty()) {
                cacheMap[TimbreBean.default().id] =
                    draftBean.timbreInfo?.originalAudioPath!!
            }
            currentTimbreId =
                draftBean.timbreInfo?.currentTimbreId ?: TimbreBean.default().id
            // If the current timbre is the default one, this entry replaces the original audio
            // path stored just above.
            draftBean.timbreInfo?.currentTimbrePath?.let {
                cacheMap[currentTimbreId] = it
            }
            // Auto drafts first go through downloadFailImg and continue in onDataLoaded; other
            // drafts open the editor at once.
            if (draftBean.isAuto) {
                (mViewModel as VideoEditingVModel).downloadFailImg(
                    draftBean,
                    draftBean.imgList
                ).observe(this, { onDataLoaded(it) })
            } else {
                LogUtil.i(logTag, "使用缓存数据")
                initEditor()
            }
        } else {
            ToastUtil.show("数据异常，请重建作品")
            onDraftInvalid()
        }
    }


    fun saveDraft(exit: Boolean) {
        Observable.create<Boolean> {
            draftWrapper!!.draft = Gson().toJson(
                CartoonDraft(
                    srtAdapter.items,
                    imgAdapter.items,
                    "",
                    draftBean.during,
                    draftBean.isCloseSrt,
                    draftBean.coverPath,
                    currentFilter,
                    playbackSpeed,
                    draftBean.isAuto,
                    draftBean.modelId ?: "",
                    taskId = draftBean.taskId,
                    isComplete = draftBean.isComplete ?: false,
                    effectList = ArrayList(),
                    canvasWidth = canvasWidth,
                    canvasHeight = canvasHeight,
                    ratioInfo = draftBean.ratioInfo,
                    isManual = draftBean.isManual,
                    isNewDraft = true,
                    imageQualityId = draftBean.imageQualityId,
                    drawnType = draftBean.drawnType,
                    timbreInfo = draftBean.timbreInfo,
                    textWaterMarkConfig = TextWaterMarkConfig(),
                    titleEffectConfig = draftBean.titleEffectConfig,
                    audioList = draftBean.audioList,
                    generateType = draftBean.generateType
                )
            )
            // Set before the update so the new time is written with the draft.
            draftWrapper!!.updatedAt = System.currentTimeMillis()
            // 在事务中更新数据库里的草稿记录
            val draftDao = CartoonDraftRepository.getInstance().database.getFileDao()
            draftDao.__db.assertNotSuspendingTransaction()
            // endTransaction in finally always closes the transaction; if the update throws,
            // success is never marked and the change is not kept.
            draftDao.__db.beginTransaction()
            try {
                draftDao.updateAdapter.handle(draftWrapper)
                draftDao.__db.setTransactionSuccessful()
            } finally {
                draftDao.__db.endTransaction()
            }
            it.onNext(true)
        }
            .compose(RxSchedulers.ioToMain())
            .subscribe(SaveDraftObserver(this, exit))
    }


    fun onToggleChanged(enabled: Boolean) {
        videoPlayUI.refresh(true)
        val blurConfig = videoPlayUI.blurConfig
        onEditChanged(false)
    }

    fun onVideoTrackReady(track: NvsVideoTrack) {
        applyVideoTrack(track)
        // Seeks back to the saved position once the new track is applied, so the preview stays at
        // the same spot.
        seekTo(currentPosition)
        hasVideoTrack = true
    }


    fun updateSubtitle(pause: Boolean) {
        if (hasCover) {
            // With a cover, subtitles are cleared during the first 10 units of the timeline.
            if (currentPosition < 10) {
                resetSubtitleState()
                return
            }
        }
        val index = srtAdapter.findItemIndex(currentPosition)
        // Refreshes only when the playhead enters a different subtitle, not on every position
        // update.
        if (index != null && currentSrtIndex != index) {
            refreshSubtitle()
            currentSrtIndex = index
        }
        // On pause the subtitle is redrawn even if the index did not change.
        if (pause && index != null) {
            resetSubtitleState()
            refreshSubtitle()
        }
    }

    /**
     * 添加预览字幕
     */
    fun addTitleCaption() {
        // May run before the timeline is built.
        if (!::mTimeline.isInitialized) return
        // The old caption is removed first so only one title caption is ever on the timeline.
        if (titleCaption != null) {
            mTimeline.removeCaption(titleCaption)
        }
        titleCaption = null
        // With an empty currentFilter the title stays removed and nothing is bound.
        if (currentFilter.isNotEmpty()) {
            // A missing draft id falls back to 0, so such drafts share one cache key.
            val draftId = (mViewModel as VideoEditingVModel).draftId ?: 0L
            // 读取缓存的标题样式，没有则使用默认样式
            val configJson = CacheReader.read(
                SrtConfig::class.java,
                "clazz",
                KeyBuilder.build("cartoonTitleConfig_", draftId, "key")
            )
            val titleConfig =
                (if (configJson == null) null else JsonConverter.fromJson(configJson, SrtConfig::class.java) as SrtConfig?)
                    ?: SrtConfig.titleDefault()
            titleCaption = TitleCaptionBuilder(CaptionFactory())
                .build(
                    mTimeline,
                    currentFilter,
                    titleConfig,
                    draftBean.titleEffectConfig, subtitleUI.captionStyle, hasCover
                )
            subtitleUI.bindTitleCaption(titleCaption)
        }
    }


    fun onImgSelected(position: Int) {
        imgAdapter.apply {
            selectedPosition = position
            autoSelected = false
            userSelected = true
            selectedTime = System.currentTimeMillis()
            notifyDataSetChanged()
        }
        onImgSelectionChanged()
    }


    fun setDrawRectVisibility(i: Int) {
        if (i == View.GONE) {
            // Hiding the rectangle schedules a subtitle refresh 50 ms later on the main thread.
            Global.getMainThreadHandler().postDelayed(subtitleUI.refreshRunnable, 50)
        }
        (mBinding as ActVideoeditingBinding).drawRect.visibility = i
    }
}
