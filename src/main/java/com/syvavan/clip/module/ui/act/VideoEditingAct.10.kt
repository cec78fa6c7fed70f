package com.syvavan.clip.module.ui.act

import app.video.editing.ReDrawBean
import R.ColorResources
import R.EditorUtils
import R.Logger
import R.ScreenUtil
import android.content.Intent
import android.view.View
import app.model2.CaptionInfo
import app.music.adapter.ImgTimelineAdapter2
import app.music.adapter.SrtTimelineAdapter
import app.subtitle.CaptionFactory
import app.subtitle.CartoonEffectHelper
import app.clip.glue.IntMapWriter
import app.clip.glue.MessageUtils
import app.model4.VideoType
import app.editor.ui.SubtitleUI
import app.editor.ui.VideoBlurController
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.clip.module.view.CenterLayoutManager
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.libcore.base.BaseActivity
import com.google.gson.Gson
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.meicam.sdk.NvsVideoTrack
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV
import java.io.File

class VideoEditingAct : BaseActivity<ActVideoeditingBinding, VideoEditingVModel>(), View.OnClickListener {
    var hasCover: Boolean = false
    lateinit var imgAdapter: ImgTimelineAdapter2
    lateinit var srtAdapter: SrtTimelineAdapter

    lateinit var subtitleUI: SubtitleUI

    lateinit var videoPlayUI: VideoBlurController

    lateinit var mTimeline: NvsTimeline

    lateinit var layoutManager: CenterLayoutManager

    lateinit var draftBean: CartoonDraft

    var captionDataList: ArrayList<CaptionInfo> ?= null

    var currentCaption: NvsTimelineCaption? = null

    var currentPosition = 0L

    var isReady = false

    val requestCode = 0

    var canvasWidth: Int = 0
    var canvasHeight: Int = 0


    var playbackSpeed = 0.0

    val logTag = "VideoEditingAct"

    // 返回所有滤镜、特效、边框是否都应用成功
    fun addVideoClips(videoTrack: NvsVideoTrack): Boolean {
        val map= HashMap<Int, Int>()
        val imgList = imgAdapter.clipList
        var isApply = true
        // 上一个片段是否使用了场景背景
        var lastUseColorBg = false
        if (draftBean.generateType != VideoType.TYPE_MONTAGE.value){
            for (i in imgList.indices){
                try {
                    val clip = imgList[i]
                    val isUseColorBg = clip.scene != 0
                    if (isUseColorBg){
                        // The gap check runs only for scene clips, and it is given whether the
                        // previous clip also used a scene.
                        EditorUtils.checkClipGap(lastUseColorBg, i, imgList)
                    }

                    val isImg = clip.type == 0

                    //用户添加的图片
                    if (isImg){
                        if (clip.effect == -1) {
                            val start = (clip.start * 1000).toLong()
                            // Both ends are truncated separately so that start + duration equals
                            // the truncated end. For example, start 1.5 and end 3.25 give start
                            // 1500 and duration 3250 - 1500 = 1750.
                            val duration = (clip.end * 1000).toLong() - (clip.start * 1000).toLong()


                            var blackImgPath = clip.path
                            if (blackImgPath.isNullOrEmpty()){
                                blackImgPath = clip.failPath
                            }
                            // 图片路径和失败路径都为空
                            if (blackImgPath.isNullOrEmpty()){
                                // This is caught below, so a clip with no usable path is skipped
                                // and the loop goes on.
                                throw UninitializedPropertyAccessException("lateinit property blackImgPath has not been initialized")
                            }

                            val placeholderVideoClip =
                                videoTrack.addClip(blackImgPath, start, 0, duration)
                            placeholderVideoClip.setImageMotionAnimationEnabled(false)
                            val json = MMKV.defaultMMKV()
                                .decodeString("cartoonBgType")
                            // If nothing is stored the value is 0, and only 1 turns on background
                            // blur.
                            var int = json?.let { Gson().fromJson(it, Int::class.java) } ?: 0

                            if (int == 1) {
                                // 开启背景模糊效果
                                placeholderVideoClip.enablePropertyVideoFx(true)
                                placeholderVideoClip.propertyVideoFx
                                    ?.setMenuVal("Fill Mode", "Fill")
                                placeholderVideoClip.propertyVideoFx
                                    ?.setFloatVal("Background Blur Radius", 64.0)
                            }

                            if (isUseColorBg) {
                                // clipCount - 1 is the index of the clip that addClip just
                                // appended. Scene backgrounds are collected here and applied only
                                // after the loop ends.
                                map[videoTrack.clipCount - 1] = clip.scene
                            }
                        } else {
                            // 用户自己修改了效果(图片)
                            val newClip = clip.copy()

                            var imgPath = clip.path
                            if (imgPath.isNullOrEmpty()){
                                imgPath = clip.failPath
                            }
                            newClip.path = imgPath
                            if (newClip.path.isNullOrEmpty()){
                                // When both path and failPath are empty, newClip falls back to the
                                // cached video_bg.jpg. clip.path itself is not reassigned here.
                                val path = getFilesDir().path + "/cache/video" + File.separator +
                                        "cache"
                                newClip.path = path + File.separator + "video_bg.jpg"
                            }

                            CartoonEffectHelper.applyEffect(lastUseColorBg,
                                isUseColorBg, newClip, playbackSpeed, videoTrack,
                                canvasWidth, canvasHeight,
                                IntMapWriter(map))
                        }
                    }else{
                        // 添加视频文件
                        getNsvSteamViewModel().addVideoClip(clip, videoTrack)
                    }
                    // This is reached only when the clip did not throw. After a failed clip, the
                    // next clip still sees the flag from the last clip that succeeded.
                    lastUseColorBg = isUseColorBg
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            if (map.isNotEmpty()) {
                for ((index, level) in map) {
                    EditorUtils.setTransition(videoTrack, index, level)
                }
            }
        }else{
            // In montage mode no clips are added here. Only scene colours are set, by list index.
            for (i in imgList.indices){
                val clip = imgList[i]
                if (clip.scene>0) getNsvSteamViewModel().setScene(i, ColorResources.sceneTable[clip.scene])
            }
        }

        // With a cover, the effect windows are shifted by 10000. For example, durations 2 and 3
        // give windows starting at 10000 and 12000.
        var startTime: Long = if (hasCover) {
            10000
        } else {
            0
        }

        for ((i, clip) in imgList.withIndex()) {
            val stTimes = clip.duration * 1000
            if (!clip.filter?.name.isNullOrEmpty()) {
                val b = EditorUtils.applyFilter(mTimeline, clip, startTime, stTimes)
                // Once any apply fails the result stays false, but the remaining filters, effects
                // and borders are still applied.
                if (isApply && !b){
                    isApply = false
                }
            }

            if (!clip.specialEffect?.name.isNullOrEmpty()) {
                val b = EditorUtils.applySpecialEffect(mTimeline, clip, startTime, stTimes)
                if (isApply && !b){
                    isApply = false
                }
            }

            if (!clip.border?.name.isNullOrEmpty()) {
                val b = EditorUtils.applyBorder(mTimeline, clip, startTime, stTimes)
                if (isApply && !b){
                    isApply = false
                }
            }

            if (clip.isMirror){
                getNsvSteamViewModel().toMirror(clip.isMirror, i)
            }

            startTime += stTimes
        }

        videoPlayUI.applyAllClipBackgrounds(mTimeline, imgAdapter)
        videoPlayUI.applyBlurConfig(videoPlayUI.blurConfig)


        updateSubtitle(true)

        addTitleCaption()

        return isApply
    }

    fun refreshSrtCaptions() {
        // Nothing is done until the timeline has been built.
        if (!::mTimeline.isInitialized) return

        // 拿当前播放时间对应的 SRT 索引 —— 用 srtAdapter（Int 版本），如果没有就退化成 0
        val currentIndex: Int = srtAdapter.findItemIndex(currentPosition) ?: 0

        // 先收集要删除的 key，遍历结束后再删除，避免 CME
        val iterator = NvsSteamConfigRepository.cache.iterator()
        val keysToRemove = mutableListOf<Int>()
        while (iterator.hasNext()) {
            var entry = iterator.next()
            // 只保留 当前 ±1 的字幕，其余全部删除
            if (draftBean.isCloseSrt){
                keysToRemove.add(entry.key)
                mTimeline.removeCaption(entry.value)
            }else if (entry.key < currentIndex - 1 || entry.key > currentIndex + 1) {
                keysToRemove.add(entry.key)
                mTimeline.removeCaption(entry.value)
            }
        }

        // Keys are removed only after iteration ends, so the cache is not changed while it is
        // being iterated.
        if (keysToRemove.isNotEmpty()) {
            for (key in keysToRemove) {
                NvsSteamConfigRepository.cache.remove(key)
            }
        }

        if (draftBean.isCloseSrt.not()){
            val captionCaches = arrayListOf<CaptionInfo>()
            for (data in srtAdapter.items) {
                captionCaches.add(data.srt.copy())
            }
            // 保证当前+前后各一条（加存在性判断，避免重复建）
            if (NvsSteamConfigRepository.cache.containsKey(currentIndex)){
                currentCaption = NvsSteamConfigRepository.cache[currentIndex]
            } else {
                MessageUtils.showMessage("builder")
                currentCaption = CaptionFactory.appendSrtCaption(
                    mTimeline,
                    canvasWidth,
                    MMKV.defaultMMKV().decodeString("cartoonSrtConfig_${mViewModel.draftId ?: 0L}")
                        ?.let { Gson().fromJson(it, SrtConfig::class.java) }
                        ?: SrtConfig.srtDefaultByHeight(canvasHeight.toFloat()),
                    captionCaches,
                    currentIndex,
                    subtitleUI.subtitleProps
                ).also {
                    NvsSteamConfigRepository.cache[currentIndex] = it
                }
            }
            // The previous caption is built only if it exists and is not already cached.
            if (!NvsSteamConfigRepository.cache.containsKey(currentIndex - 1) && currentIndex - 1 >= 0) {
                MessageUtils.showMessage("builder")
                CaptionFactory.appendSrtCaption(mTimeline, canvasWidth,
                    MMKV.defaultMMKV().decodeString("cartoonSrtConfig_${mViewModel.draftId ?: 0L}")
                        ?.let { Gson().fromJson(it, SrtConfig::class.java) }
                        ?: SrtConfig.srtDefaultByHeight(canvasHeight.toFloat()),
                    captionCaches, currentIndex - 1, subtitleUI.subtitleProps).let {
                    NvsSteamConfigRepository.cache[currentIndex - 1] = it
                }
                LogUtil.i(logTag, "appendSrtCaption111")
            }

            // The next caption is bounded by the SRT item count.
            if (!NvsSteamConfigRepository.cache.containsKey(currentIndex + 1) && currentIndex+1 < captionCaches.size) {
                MessageUtils.showMessage("builder")
                CaptionFactory.appendSrtCaption(mTimeline, canvasWidth,
                    MMKV.defaultMMKV().decodeString("cartoonSrtConfig_${mViewModel.draftId ?: 0L}")
                        ?.let { Gson().fromJson(it, SrtConfig::class.java) }
                        ?: SrtConfig.srtDefaultByHeight(canvasHeight.toFloat()),
                    captionCaches,currentIndex+1, subtitleUI.subtitleProps).let {
                    NvsSteamConfigRepository.cache[currentIndex + 1] = it
                }
            }
            LogUtil.i(logTag, "appendSrtCaption222 ${GsonUtil.toJson(subtitleUI.subtitleProps)}")
            subtitleUI.recordSubtitlePosition(currentCaption)
        }
        // When subtitles are closed, currentCaption is not reset, so the previous caption is
        // appended again. The list grows on every call.
        currentCaption?.let {
            val data = ScreenUtil.saveCaptionData(it)
            if (captionDataList == null) captionDataList = arrayListOf()

            captionDataList?.add(data)

        }
    }

    @Suppress("UNCHECKED_CAST")
    fun restoreDrawState(intent: Intent?) {
        if (intent == null) return
        // This throws if the extra is missing. The cast is unchecked, so a wrong map type fails
        // later, where its entries are used.
        val map = intent.getSerializableExtra("bundle_key")!! as HashMap<Int, ReDrawBean>
        Logger.debug("reDrawMap:$map")
        LogUtil.i(logTag, " reDrawMap:${GsonUtil.toJson(map)}")
        if (map.isNotEmpty()) {
            // Each key must be a valid index into clipList.
            map.forEach { index, bean ->
                onImageReplaced(imgAdapter.clipList[index], this, bean)
            }
            // The timeline is rebuilt only when something was redrawn. It is then followed by a
            // seek back to the saved position and a history entry.
            buildTimeline()
            seekTo(currentPosition)
            showBottomMenu()
            pushHistory(true)

        }

    }

    // 判断坐标是否落在绘制框内
    fun isInDrawRect(x: Int, y: Int): Boolean {
        return DrawRect.isPointInRect(mBinding.drawRect.rectPoints, x, y)
    }


}
