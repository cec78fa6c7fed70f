package com.syvavan.clip.module.ui.act

import R.CacheConfig
import android.graphics.PointF
import android.util.Log
import android.view.View
import app.clip.glue.SrtConfigKeys
import app.clip.glue.SrtConfigStore
import app.collections.EditHistoryData
import app.collections.VideoEditHistoryFunction
import app.editor.ui.VideoBlurController
import app.music.adapter.ImgTimelineAdapter2
import app.music.adapter.SrtTimelineAdapter
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonHistory
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.libcore.base.BaseActivity
import com.google.gson.Gson
import com.meicam.sdk.NvsAudioClip
import com.meicam.sdk.NvsAudioTrack
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption

class VideoEditingAct : BaseActivity<VideoEditingVModel, ActVideoeditingBinding>(), View.OnClickListener {

    private lateinit var draftBean: CartoonDraft
    private lateinit var mStreamingContext: NvsStreamingContext
    private lateinit var mTimeline: NvsTimeline
    private lateinit var imgAdapter: ImgTimelineAdapter2
    private lateinit var srtAdapter: SrtTimelineAdapter

    private var canvasHeight: Int = 0
    private var currentPosition: Long = 0
    private var lastScrollX: Int = 0
    private var currentFilter: String? = null

    private val undoStack = arrayListOf<CartoonHistory>()
    private val redoStack = arrayListOf<CartoonHistory>()
    private lateinit var videoEditHistoryRecordFunction: VideoEditHistoryFunction
    private var isPlaying = false
    private var isExporting = false

    private var audioTrack: NvsAudioTrack? = null
    private lateinit var bgmNvsAudioTrack: NvsAudioTrack

    private var bgmInfo: BgmInfoWrapper? = null

    private var currentCaption: NvsTimelineCaption? = null

    private lateinit var videoPlayUI: VideoBlurController

    /**
     * 根据点击位置选中字幕组件
     */
    fun selectCaptionAt(curPoint: PointF): Boolean {
        val curTime = mStreamingContext.getTimelineCurrentPosition(mTimeline)
        val captions = mTimeline.getCaptionsByTimelinePosition(curTime)
        // Hit-testing only runs when two or more captions overlap the current time. With zero or
        // one caption it reports no selection.
        if (captions.size <= 1) {
            return false
        }
        for (item in captions) {
            val bV = item.boundingRectangleVertices!!
            val list: MutableList<PointF> = mutableListOf()
            bV.forEach {
                // Vertices are in canonical coordinates and are mapped to view pixels so they can
                // be compared with the touch point.
                val p = mBinding.liveWindow.mapCanonicalToView(it)
                list.add(p)
            }
            // The first caption in list order that contains the point is selected.
            if (DrawRect.isPointInRect(
                    list,
                    curPoint.x.toInt(),
                    curPoint.y.toInt()
                )
            ) {
                mBinding.drawRect.setHorizontal(!item.verticalLayout)
                mBinding.drawRect.rectPoints = list
                mBinding.drawRect.drawMode = 0
                mBinding.drawRect.invalidate()
                currentCaption = item
                return true
            }
        }
        return false
    }

    fun restoreHistory(history: CartoonHistory) {
        pausePlayback()
        val srtKey = SrtConfigKeys.buildConfigKey(history.srtConfig, "config", "cartoonSrtConfig_", mViewModel.draftId ?: 0)
        SrtConfigStore.openDefaultStore(srtKey, "key", history.srtConfig, "any")
            .encode(srtKey, Gson().toJson(history.srtConfig))
        val titleKey = SrtConfigKeys.buildConfigKey(history.titleConfig, "data", "cartoonTitleConfig_", mViewModel.draftId ?: 0)
        SrtConfigStore.openDefaultStore(titleKey, "key", history.titleConfig, "any")
            .encode(titleKey, Gson().toJson(history.titleConfig))
        // Passing false keeps the restore itself from pushing a new undo entry.
        applySrtConfig(history.srtConfig, false)
        applyTitleStyle(history.titleConfig, false)
        val items = ArrayList<CartoonTimelineItem>()
        val imgClips = ArrayList<CartoonImgClip>()
        // Copies keep later edits from changing the entries stored in history.
        for (item in history.srt) {
            items.add(item.copy())
        }
        for (item in history.img) {
            imgClips.add(item.copy())
        }
        if (history.dragTextArr.isNotEmpty() ) {
            for (item in history.dragTextArr) {
            }
        }
        draftBean.titleEffectConfig = history.titleEffectConfig
        // Stays true until the posted block has rebuilt the timeline.
        isExporting = true
        srtAdapter.setItems(items)
        imgAdapter.setClips(imgClips)
        mBinding.rvStrtimeline.scrollToPosition(0)
        mBinding.rvImgtimeline.scrollToPosition(0)

        currentFilter = history.title
        lastScrollX = 0
        
        // Scrolls from position 0 by the saved offset, so the view ends up where the snapshot was
        // taken.
        mBinding.rvImgtimeline.scrollBy(history.scrollX, 0)
        // Posting runs the rebuild after the adapter and scroll changes have been handled.
        mBinding.rvImgtimeline.post {
            buildTimeline()
            updateSubtitle(true)
            seekTo(currentPosition)
            isExporting = false
            videoPlayUI.applyBlurConfig(history.videoBlurConfig)
        }
        setDrawRectVisibility(View.GONE)
    }

    fun applySrtConfig(config: SrtConfig, recordHistory: Boolean) {
        // The snapshot is taken before the new config is written, so undo returns to the previous
        // state.
        if (recordHistory) pushHistory(true)
        // Nothing is persisted unless a caption is selected.
        if (currentCaption != null) {
            val key = SrtConfigKeys.buildConfigKey(config, "config", "cartoonSrtConfig_", mViewModel.draftId ?: 0)
            SrtConfigStore.openDefaultStore(key, "key", config, "any")
                .encode(key, Gson().toJson(config))
            updateSubtitle(true)
            toggleSrtPanel(true)
            seekTo(currentPosition)
        }
    }

    fun pushHistory(recordEdit: Boolean) {
        if (recordEdit) {
            videoEditHistoryRecordFunction.addHistory(EditHistoryData())
        }
        // Any new edit makes the redo entries invalid.
        redoStack.clear()
        // Keep at most 20 undo steps
        if (undoStack.size == 20) {
            // The oldest entry is dropped before the add, so the stack never exceeds 20.
            undoStack.removeFirst()
        }
        val srtClone = ArrayList<CartoonTimelineItem>()
        val imgClone = ArrayList<CartoonImgClip>()
        for (item in (srtAdapter.getItems() as ArrayList<CartoonTimelineItem>)) {
            srtClone.add(item.copy())
        }
        for (item in (imgAdapter.getClips() as ArrayList<CartoonImgClip>)) {
            imgClone.add(item.copy())
        }
        // Saves the current scroll offset into the previous top entry before the new snapshot goes
        // on.
        if (undoStack.size > 0) undoStack.last().scrollX = lastScrollX
        Log.d("dkkkk","cancelPreArr size:${undoStack.size}")
        undoStack.add(
            CartoonHistory(
                CacheConfig.getSrtConfig(mViewModel.draftId ?: 0, canvasHeight.toFloat()),
                CacheConfig.getTitleConfig(mViewModel.draftId ?: 0),
                srtClone, imgClone, lastScrollX, currentFilter,
                arrayListOf(),
                draftBean.titleEffectConfig,
                videoPlayUI.blurConfig,
                videoPlayUI.backgroundConfig
            )
        )

        updateUndoRedoIcons()
        saveDraft(false)
    }

    fun applyEffectsToImages(integers: Array<Int>) {
        // An empty array leaves the clips unchanged. With effects [3, 5] and five clips, the clips
        // get 3, 5, 3, 5, 3.
        if(integers.isNotEmpty()){
            // Cycle through the given effects across all image clips
            var index = 0
            imgAdapter.clipList.forEach { item ->
                item.effect = integers[index++]
                if(index >= integers.size) {
                    index = 0
                }
            }
            imgAdapter.notifyDataSetChanged()
            buildTimeline()
         }
    }


    /**
     * Callers may be on any thread. The merge always runs on the UI thread.
     */
    fun refreshOnUiThread(index: Int) {
        runOnUiThread { mergeImageClips(index) }
    }

    fun addBgmClips(s: String?) {
        if (s.isNullOrEmpty()) return
        // Repeat the BGM so that it covers the whole timeline
        val bgmDuration = bgmNvsAudioTrack.duration
        val timeLine = mTimeline
        // Rounds the repeat count up once the leftover fraction reaches 0.05. For a 10 s timeline
        // and a 4 s track: 2.5 + 0.95 = 3.45, so 3 copies in total.
        val split = (timeLine.duration.toDouble() / bgmDuration + 0.95f).toInt()
        val addNum = split
        // Starts at 1, so this loop never adds the copy at time 0. With 3 copies it adds the ones
        // at 4 s and 8 s.
        for (i in 1..<addNum) {
            var audioClip: NvsAudioClip?
            if ((i + 1) * bgmDuration <= mTimeline.duration) {
                audioClip = bgmNvsAudioTrack.addClip(
                    s,
                    i * bgmDuration,
                    0,
                    bgmDuration
                )
            } else {
                audioClip = bgmNvsAudioTrack.addClip(
                    s,
                    i * bgmDuration,
                    0,
                    mTimeline.duration - i * bgmDuration
                )
            }
            // Both gain arguments get the same stored volume, keyed by the BGM play URL.
            audioClip!!.setVolumeGain(CacheConfig.getBgmVolume(bgmInfo!!.playUrl), CacheConfig.getBgmVolume(bgmInfo!!.playUrl))
        }
    }

}
