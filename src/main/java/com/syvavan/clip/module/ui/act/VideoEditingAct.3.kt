package com.syvavan.clip.module.ui.act

import adapter.AudioClipAdapter
import app.music.adapter.ImgTimelineAdapter
import app.music.adapter.SrtTimelineAdapter
import app.music.adapter.TimeAxisAdapter
import adapter.TransitionAdapter
import android.view.View
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.view.CenterLayoutManager
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.libcore.base.BaseActivity
import com.google.gson.Gson
import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsAudioTrack
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.meicam.sdk.NvsVideoResolution
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV
import app.subtitle.CartoonEffectHelper
import app.editor2.TimeFormatUtil
import timeline.DraftDataHolder
import app.model2.TimelineHandles
import app.editor.ui.SubtitleUI
import ui.TimerShaftUI
import R.CacheConfig
import R.EditorUtils
import R.ScreenUtil
import kotlin.math.roundToInt

class VideoEditingAct : BaseActivity<ActVideoeditingBinding, VideoEditingVModel>(), View.OnClickListener {

    var isFullScreen = false
    var currentEffectId: Int? = null
    lateinit var subtitleUI: SubtitleUI
    lateinit var timerShaftUI: TimerShaftUI
    var needReload = false
    lateinit var mStreamingContext: NvsStreamingContext
    lateinit var mTimeline: NvsTimeline
    lateinit var nvsAudioTrack: NvsAudioTrack
    lateinit var bgmNvsAudioTrack: NvsAudioTrack
    lateinit var draftBean: CartoonDraft
    lateinit var imgAdapter: ImgTimelineAdapter
    lateinit var srtAdapter: SrtTimelineAdapter
    lateinit var audioAdapter: AudioClipAdapter
    lateinit var imgLayoutManager: CenterLayoutManager
    lateinit var transitionAdapter: TransitionAdapter
    var currentCaption: NvsTimelineCaption? = null
    var titleCaption: NvsTimelineCaption? = null
    var currentPosition = 0L
    var isPlaying = false
    val selectRequestCode: Int
    var canvasWidth = 0
    var canvasHeight = 0
    var playbackSpeed = 0.0
    val logTag: String
    @Volatile
    var downloadFinished = false
    var currentFilter: String? = null

    public override fun onDestroy() {
        super.onDestroy()
        // mTimeline is unset if initUI never ran, so removal is guarded.
        if (::mTimeline.isInitialized) {
            NvsStreamingContext.getInstance()?.removeTimeline(mTimeline)
        }
        val holder = DraftDataHolder.getInstance()
        holder.textList?.clear()
        holder.tempList?.let {
            it.clear()
            holder.tempList = null
        }
        holder.videoList?.clear()
        holder.imageList?.clear()
        holder.audioList?.clear()
        TimelineHandles.timeline?.let {
            NvsStreamingContext.getInstance().removeTimeline(it)
            TimelineHandles.timeline = null
        }
        // release the bitmaps held by the draw rect
        val drawRect = mBinding.drawRect
        DrawRect.recycleBitmap(drawRect.iconBitmap)
        drawRect.iconBitmap = null
        for (i in drawRect.cornerBitmaps.indices) {
            DrawRect.recycleBitmap(drawRect.cornerBitmaps[i])
            drawRect.cornerBitmaps[i] = null
        }
        for (i in drawRect.edgeBitmaps.indices) {
            DrawRect.recycleBitmap(drawRect.edgeBitmaps[i])
            drawRect.edgeBitmaps[i] = null
        }
        for (i in drawRect.edgeBitmaps.indices) {
            DrawRect.recycleBitmap(drawRect.edgeBitmaps[i])
            drawRect.edgeBitmaps[i] = null
        }
        DrawRect.recycleBitmap(drawRect.rotateBitmap)
        drawRect.rotateBitmap = null
        DrawRect.recycleBitmap(drawRect.scaleBitmap)
        drawRect.scaleBitmap = null
        for (i in drawRect.alignBitmaps.indices) {
            DrawRect.recycleBitmap(drawRect.alignBitmaps[i])
            drawRect.alignBitmaps[i] = null
        }
    }

    public override fun onPause() {
        super.onPause()
        // Playback is stopped when the screen leaves the foreground.
        if (isPlaying) {
            stopPlayback()
        }
    }

    public override fun onResume() {
        super.onResume()
        LogUtil.i(logTag, "onResume")
        // Reconnects the timeline to the live window, rebuilds it with bgm, and returns to the
        // saved position.
        if (needReload) {
            if (::mTimeline.isInitialized) {
                mStreamingContext.connectTimelineWithLiveWindow(mTimeline, mBinding.liveWindow)
            }
            setPlaybackCallbacks()
            buildTimeline()
            addBgmToTimeline()
            seekTo(currentPosition)
        }
    }

    fun initUI() {
        LogUtil.i(this.logTag, "initUI")
        // Volatile, so other threads see this flag set once initUI starts.
        this.downloadFinished = true
        // The explicit ratio is used only when both sides are non-null and positive. Otherwise
        // ratioInfo is used, and if that is null too, the canvas keeps its earlier size (0 x 0 on
        // first run).
        if (draftBean.ratioWidth == null || draftBean.ratioHeight == null || draftBean.ratioWidth!! <= 0 || draftBean.ratioHeight!! <= 0) {
            draftBean.ratioInfo?.let {
                this.canvasWidth = it.width
                this.canvasHeight = it.height

            }
        } else {
            this.canvasWidth = this.draftBean.ratioWidth!!
            this.canvasHeight = this.draftBean.ratioHeight!!
        }
        val size = EditorUtils.getCaptionSize(canvasWidth, canvasHeight)
        val params =
            this@VideoEditingAct.mBinding.frame.getLayoutParams()
        params.width = ScreenUtil.dpToPx(
            this@VideoEditingAct,
            size.first
        )
        params.height = ScreenUtil.dpToPx(
            this@VideoEditingAct,
            size.second
        )
        mBinding.frame.setLayoutParams(params)
        ScreenUtil.dpToPx(
            this@VideoEditingAct,
            size.first
        )
        // Falls back to 0.8 when the draft has no effectDuration.
        this.playbackSpeed = this.draftBean.effectDuration  ?: 0.8

        LogUtil.i(logTag, "draft.during:" + draftBean.during)
        mBinding.tvTotalDuration.setText(
            TimeFormatUtil.parseMinuteSecond(
                draftBean.during.toLong()
            )
        )


        draftBean.imgList?.takeIf { it.isNotEmpty() }?.also {
            val totalDuration = draftBean.during
            val end = draftBean.imgList!!.last().end

            val times = mutableListOf<String>()
            // Adds one label per whole second of the rounded duration: a during of 12.6 rounds to
            // 13, giving labels for seconds 0 through 12.
            for (i in 0 until totalDuration.roundToInt()) {
                times.add(TimeFormatUtil.parseMinuteSecond(i.toLong()))
            }
            val timeAdapter =
                TimeAxisAdapter(this@VideoEditingAct, end)
            val layoutManager = CenterLayoutManager(this@VideoEditingAct)
            mBinding.rvTime.setLayoutManager(layoutManager)
            mBinding.rvTime.setAdapter(timeAdapter)
            timeAdapter.mutableList.clear()
            timeAdapter.mutableList.addAll(times)
            timeAdapter.notifyDataSetChanged()
            imgAdapter.setClips(draftBean.imgList!!)
        }


        srtAdapter.setItems(draftBean.srtList)
        srtAdapter.expanded = draftBean.isCloseSrt
        this.currentFilter = draftBean.title
        imgAdapter.coverPath = draftBean.coverPath
        audioAdapter.dataList.clear()
        audioAdapter.dataList.addAll(draftBean.audioList)
        audioAdapter.notifyDataSetChanged()
        transitionAdapter.dataList.clear()
        transitionAdapter.dataList.addAll(draftBean.audioList)
        transitionAdapter.notifyDataSetChanged()
        draftBean.dragTextArr?.also {
            if (it.isNotEmpty()) {

            }
        }
        // A default loop effect is applied only when no image has an effect yet (or imgList is
        // null), drawnType is not 1, and loop configs exist.
        if ((draftBean.imgList?.all { it.effect == -1 }
                ?: true) && draftBean.drawnType != 1 &&
            mViewModel.loopKeyframesConfigList.isNotEmpty()
        ) {
            var effectType = -1
            // If several configs are marked default, the last one wins.
            for (it in mViewModel.loopKeyframesConfigList) {
                if (it.default) {
                    effectType = it.id
                }
            }
            if (effectType!=-1) {
            val selectedEffects = when (effectType) {
                1 -> CartoonEffectHelper.pairZero
                2 -> CartoonEffectHelper.pairTwo
                3 -> CartoonEffectHelper.pairFour
                4 -> CartoonEffectHelper.combinedTwo
                5 -> CartoonEffectHelper.combinedFour
                else -> emptyArray<Int>()
            }
            applyEffectsToImages(selectedEffects)
            // The chosen effect type is stored per taskId as JSON, so a later session can read it
            // back by the same key.
            val key = "effectId_${draftBean.taskId}"
            val gs = Gson()
            val json = gs.toJson(effectType)
            MMKV.defaultMMKV().encode(key, json)
                }else{
                // 默认编辑特效
                    imgAdapter.clipList.forEachIndexed { index, clipsBean ->
                        clipsBean.effect = index%6
                    }
                imgAdapter.notifyDataSetChanged()
                //开始生成
                buildTimeline()
            }
            // Records the starting history entry after the default effects have been set.
            pushHistory(initial = true)
        }

        // Any timeline left in TimelineHandles is removed from the streaming context and cleared,
        // so a new timeline is always created below.
        TimelineHandles.timeline?.run {
            NvsStreamingContext.getInstance().removeTimeline(this)
            TimelineHandles.timeline=null
        }
        val width=canvasWidth
        val height=canvasHeight
        if (TimelineHandles.timeline == null) {
            val videoEditRes = NvsVideoResolution().apply {
                // Width is rounded down to a multiple of 4 and height to a multiple of 2, so a
                // 1082 x 1921 canvas gives a 1080 x 1920 timeline.
                imageWidth  = width/4*4
                imageHeight = height/2*2
                imagePAR    = NvsRational(1,1)
            }
            val fps    = NvsRational(30, 1)
            val audioRes = NvsAudioResolution().apply {
                sampleRate   = 44100
                channelCount = 2
            }
            val flags  = 16


            TimelineHandles.timeline = NvsStreamingContext.getInstance().createTimeline(videoEditRes, fps, audioRes,flags)

            TimelineHandles.videoTrack = TimelineHandles.timeline?.run {
                appendVideoTrack()
            }

        }
        mTimeline = TimelineHandles.timeline!!
        if (::bgmNvsAudioTrack.isInitialized) {
            bgmNvsAudioTrack.removeAllClips()
            mTimeline.removeAudioTrack(bgmNvsAudioTrack.index)
        }
        // The voice track is appended before the bgm track, so it always gets the lower track
        // index.
        nvsAudioTrack = mTimeline.appendAudioTrack()
        bgmNvsAudioTrack = mTimeline.appendAudioTrack()
        nsvSteamViewModel.setTimeLine(mTimeline)

        if (::mTimeline.isInitialized) {
            mStreamingContext.connectTimelineWithLiveWindow(
                mTimeline,
                mBinding.liveWindow
            )
        }
        setPlaybackCallbacks()
        LogUtil.i(logTag, "draftBean.audioList:" + draftBean.audioList)
        if (::nvsAudioTrack.isInitialized) {
            nvsAudioTrack.removeAllClips()
            var position = 0L
            // Audio clips are laid end to end, each starting where the previous one ended.
            // Durations are converted from milliseconds to microseconds, so a 2500 ms clip spans
            // 2,500,000 µs and the next clip starts there.
            draftBean.audioList.forEachIndexed { index, clipsBean ->
                val durationUs = 1000L * clipsBean.duration


                val clip = nvsAudioTrack.addClip(clipsBean.path, position, 0, durationUs)
                LogUtil.i(logTag, "音频时长:" + nvsAudioTrack.duration)
                position += durationUs
                // addClip can return null; such a clip is skipped without setting volume, and the
                // position still advances.
                if(clip!==null){
                    clip!!.setVolumeGain(CacheConfig.soundVolume, CacheConfig.soundVolume)
                }

            }
        }
        addBgmToTimeline()
        buildTimeline()
        // Subtitle settings are applied without a timeline update; the title call below passes
        // updateTimeline = true.
        applySrtConfig(
            CacheConfig.getSrtConfig(
                mViewModel.draftId ?: 0L, canvasHeight.toFloat()
            ), updateTimeline = false
        )
        updateSubtitle(true)
        seekTo(currentPosition)
        applyTitleStyle(CacheConfig.getTitleConfig(mViewModel.draftId?: 0L), updateTimeline = true)
        hideBottomMenus()
        // Clears any subtitle or image selection so nothing stays highlighted after the rebuild.
        // The image adapter also resets scratchIndex.
        if (srtAdapter.selectedIndex != -1) {
            srtAdapter.selectedIndex = -1
            srtAdapter.notifyDataSetChanged()
        }
        if (imgAdapter.selectedIndex != -1) {
            imgAdapter.scratchIndex=-1
            imgAdapter.selectedIndex = -1
            imgAdapter.notifyDataSetChanged()
        }
        toggleSrtPanel(false)
        hideBottomMenus()
        toggleSrtPanel(false)

        mBinding.ivFull.setEnabled(true) //  全屏（这里恒可点）
        subtitleUI.recordSubtitlePosition(currentCaption)
        subtitleUI.recordTitlePosition(titleCaption)

        // Posted to the frame so the subtitle config runs after the message that resized the frame
        // above.
        mBinding.frame.post { showSubtitleConfig() }

    }
}
