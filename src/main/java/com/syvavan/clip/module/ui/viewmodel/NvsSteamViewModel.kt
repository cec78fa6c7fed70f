/*
 * Builds a cartoon video by appending a draft's clips to the timeline's video track until a target
 * duration is filled, and records each appended clip as a VideoSnippetBean. That record is used
 * later to bound and track transitions and mirroring by clip index. setTimeLine must run first,
 * because it is the only place videoTrack is set. Save requests and time updates go into two
 * shared flows, which collectors started in init drain on the IO dispatcher. The load methods
 * return their LiveData at once, and fetchers fill it later.
 */
package com.syvavan.clip.module.ui.viewmodel

import androidx.lifecycle.viewModelScope
import app.video.editing.CallbackCoroutine
import app.video.editing.SaveFlowDebounceCollector
import app.video.editing.ScaleAndRotateBean
import app.video.editing.SubtitleConfigFetcher
import app.video.editing.UpdateTimeDebounceCollector
import app.video.editing.VideoConfigFetcher
import app.video.editing.VideoConfigSaver
import app.model2.TimelineHandles
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.SubtitleConfigBean
import com.syvavan.clip.module.bean.VideoBackgroundConfig
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.bean.VideoConfigBean
import com.syvavan.clip.module.bean.VideoSnippetBean
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.libcore.mvvm.vm.BaseViewModel
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.meicam.sdk.NvsVideoClip
import com.meicam.sdk.NvsVideoTrack
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.utils.LogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * 卡通视频生成的vm
 */
open class NvsSteamViewModel : BaseViewModel() {

    @JvmField
    val TAG = "NvsSteamViewModel"

    /**
     * Stays null until setTimeLine runs; appendVideoTrack, setScene and toMirror return without
     * doing anything while it is null.
     */
    var videoTrack: NvsVideoTrack? = null
    var currentNvsVideoClip : NvsVideoClip ?= null
    private var mTimeline: NvsTimeline ? = null

    /**
     * Filled by SubtitleConfigFetcher and handed out by loadSubtitleConfig.
     */
    val subtitleConfigBeanLiveData = StateLiveData<SubtitleConfigBean?>()
    //当前的视频配置
    val videoConfigLiveData = StateLiveData<VideoConfigBean?>()
    var channelInfo: ChannelInfo = ChannelInfo("", "")
    //需要保存的字幕头像数据
    @JvmField
    val saveFlow = MutableSharedFlow<Pair<ScaleAndRotateBean, ScaleAndRotateBean>>(
        extraBufferCapacity = 1
    )
    //需要更新的时间点数据
    @JvmField
    val updateTimeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 1
    )

    /**
     * Both collectors start when the view model is created and live in viewModelScope, so they are
     * cancelled when the view model is cleared.
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            SaveFlowDebounceCollector(this@NvsSteamViewModel).run()
        }
        viewModelScope.launch(Dispatchers.IO) {
            UpdateTimeDebounceCollector(this@NvsSteamViewModel).run()
        }
    }

    /**
     * Gets one entry per clip appended by the private addVideoClip, in append order, and is
     * cleared at the start of each appendVideoTrack; setScene and toMirror check their index
     * against its size.
     */
    var nvsVideoClipData = ArrayList<VideoSnippetBean>()

    /**
     * Returns the LiveData before the fetch finishes; observers get the value when the fetcher
     * posts it.
     */
    fun loadSubtitleConfig(): StateLiveData<SubtitleConfigBean?> {
        viewModelScope.launch(Dispatchers.IO) {
            SubtitleConfigFetcher(this@NvsSteamViewModel).fetch()
        }
        return subtitleConfigBeanLiveData
    }

    fun saveSubtitleConfig(subtitle: ScaleAndRotateBean?, head: ScaleAndRotateBean?) {
        // Both beans are needed; if either is null the request is dropped.
        if(subtitle == null || head == null) return
        // tryEmit never suspends; if the single extra buffer slot is already full while the
        // collector is busy, this value is not queued.
        saveFlow.tryEmit(Pair(subtitle,head))
    }
    /**
     * 是否时竖屏
     */
    fun setTitleVertical(
        titleNvsCaption: NvsTimelineCaption?,
        isVertical: Boolean
    ): Boolean {
        // Returns false so the caller can tell that nothing was changed.
        if (titleNvsCaption == null) {
            return false
        }
        titleNvsCaption.setVerticalLayout(isVertical)
        return true
    }

    /**
     * 配置 Caption配置信息
     */
    fun updateCaptionConfig(
        titleNvsCaption: NvsTimelineCaption?,
        srtConfig: SrtConfig
    ) {
        if (titleNvsCaption == null) {
            return
        }
        // Only the font size is taken from SrtConfig.
        titleNvsCaption.setFontSize(srtConfig.fontSize.toFloat())
    }

    fun updateCurrentTime(currentTime: Long) {
        updateTimeFlow.tryEmit(currentTime)
    }

    fun realUpdateCurrentTime(currentTime: Long) {
        LogUtil.i(TAG, "realUpdateCurrentTime currentTime = $currentTime")
    }

    /**
     * A null or empty path appends nothing; otherwise the cover is appended with trim in 0 and
     * trim out 10 * 1000 = 10000.
     */
    fun appendCover(coverPath: String?) {
        if (coverPath.isNullOrEmpty())
            return
        videoTrack!!.appendClip(coverPath, 0, 10 * 1000L)
    }

    /**
     * 合成视频
     */
    fun appendVideoTrack(
        cartoonDraft: CartoonDraft,
        duration: Long,
        callBack: () -> Unit
    ) {
        val pathList = cartoonDraft.imgList
        val newList = ArrayList<CartoonImgClip>()
        // These early returns come before the clear, so the old snippet data stays and callBack
        // never runs.
        if (pathList.isNullOrEmpty()) return
        if (videoTrack == null) return

        nvsVideoClipData.clear()
        LogUtil.i(TAG, "appendVideoTrack pathList size = ${pathList.size} videoTrack ${videoTrack} ")
        // Each pass runs the private addVideoClip over the whole list and gets back the new
        // running total, so the list repeats until duration is filled. With two clips of 3000000
        // each and a duration of 8000000, pass one reaches 6000000, then pass two cuts the first
        // clip to 2000000 and stops at 8000000.
        var preDuration = 0L
        var i = 0
        loop@ while (preDuration < duration) { // pathList有可能出现重复，但是长度够
            LogUtil.i(TAG, "添加视频文件 第：${i++}次循环")
            preDuration = addVideoClip(pathList, preDuration, newList, duration)
            // A pass that starts at 0 and appends nothing returns 0, which ends the loop here.
            if (preDuration <= 0L) {
                break@loop
            }
            LogUtil.i(TAG, "appendVideoTrack preDuration = $preDuration duration = $duration")
        }
        LogUtil.i(TAG, "appendVideoTrack newList = ${GsonUtil.toJson(newList)}")
        videoTrack?.setVolumeGain(0F,0F)
        // Replaces the draft's list with the appended copies, repeats included, each carrying its
        // computed start, end and duration.
        cartoonDraft.imgList = newList
        LogUtil.i(TAG, "appendVideoTrack cartoonDraft.imgList size = ${cartoonDraft.imgList?.size}")
        // Appending runs on the caller's thread; only the callback is posted to the main
        // dispatcher.
        viewModelScope.launch(Dispatchers.Main) {
            CallbackCoroutine(callBack).invoke(this)
        }
    }


    /**
     * 添加视频
     */
    private fun addVideoClip(
        pathList: List<CartoonImgClip>,
        preDuration: Long,
        newList: ArrayList<CartoonImgClip>,
        duration: Long
    ): Long {
        // Running total of trimmed length on the track; it is the return value.
        var preDuration1 = preDuration
        for (index in pathList.indices) {
            // Each pass gets fresh copies, so the same source item can appear several times with
            // different start and end values.
            val cartoonImgClip = pathList[index].copy() //拷贝一份，因为下面会修改数据
            LogUtil.i(TAG, "添加视频片段第${index}个")
            // A positive trimOut means only the range trimIn..trimOut is used; otherwise the whole
            // file is appended.
            if (cartoonImgClip.trimOut > 0) { // 裁剪视频
                var begin = cartoonImgClip.trimIn //视频裁剪的初开始时间,
                var end = cartoonImgClip.trimOut // 视频裁剪结束时间(裁剪长度=end-begin)
                LogUtil.i(TAG, "视频进行裁剪 ：trimIn:$begin trimOut:$end")
                val cartoonImgClipDuration = end - begin
                // This cuts the last clip to fit. With begin 1000000, end 4000000, preDuration1
                // 6000000 and duration 8000000, end becomes 8000000 - 6000000 + 1000000 = 3000000,
                // a length of 2000000.
                if (cartoonImgClipDuration + preDuration1 > duration) {
                    end =
                        duration - preDuration1 + begin
                }
                // When appendClip returns null the clip is skipped, and neither the total nor the
                // lists change.
                val nvsVideoClip = videoTrack!!.appendClip(
                    cartoonImgClip.path, // 视频地址
                    begin, // 视频裁剪的初开始时间,
                    end    // 视频裁剪结束时间(裁剪长度=end-begin)
                ) ?: continue

                // Integer division drops any remainder below 1000 from duration; preDuration1 moves
                // on by the exact trimmed length.
                cartoonImgClip.duration = ((end - begin) / 1000).toInt() //裁剪视频的时间是修改值，没有NvsVideoClip时的原始值
                // Start is the running total divided by 1000, for example 6000000 becomes 6000.0;
                // end is start plus the truncated duration.
                cartoonImgClip.start = preDuration1 / 1000.0
                cartoonImgClip.end = cartoonImgClip.start + cartoonImgClip.duration
                nvsVideoClipData.add(
                    VideoSnippetBean(
                        cartoonImgClip.start,
                        cartoonImgClip.end,
                        nvsVideoClip
                    )
                )
                newList.add(cartoonImgClip)

                preDuration1 += (end - begin)
                LogUtil.i(TAG, "addVideoClip index:$index preDuration1:$preDuration1 duration:${cartoonImgClip.duration}")
            } else { // 直接添加
                // A null path or a file that does not exist is skipped and adds no time.
                val videoPath = cartoonImgClip.path ?: continue
                val videoFile = File(videoPath)
                LogUtil.i(TAG, "网络视频直接进行添加")
                if (videoFile.exists()) {
                    var nvsVideoClip =
                        videoTrack!!.appendClip(cartoonImgClip.path) ?: continue
                    // This length is the track's new total minus preDuration1, so it is only the
                    // clip's own length while preDuration1 matches the track length before this
                    // append.
                    cartoonImgClip.duration =
                        ((videoTrack!!.duration - preDuration1) / 1000.0).toInt()
                    cartoonImgClip.start = preDuration1 / 1000.0
                    cartoonImgClip.end = cartoonImgClip.start + cartoonImgClip.duration
                    nvsVideoClipData.add(
                        VideoSnippetBean(
                            cartoonImgClip.start,
                            cartoonImgClip.end,
                            nvsVideoClip
                        )
                    )
                    newList.add(cartoonImgClip)
                    //如果添加上一个，计算的总时长和实际总时长超出
                    if (cartoonImgClip.duration * 1000L + preDuration1 >= duration) {
                        if (cartoonImgClip.duration * 1000L + preDuration1 > duration) {
                            //设置裁剪的出点
                            val intValue : Long = (duration - preDuration1)
                            nvsVideoClip.changeTrimOutPoint(intValue, false)
                            cartoonImgClip.duration = (intValue / 1000).toInt()
                            cartoonImgClip.end = duration.toFloat() / 1000.0
                        }
                        LogUtil.i(TAG, "addVideoClip index:$index preDuration1:$duration cartoonImgClipDuration:${cartoonImgClip.duration}  duration:$duration")
                        // Returning the target ends the outer loop in appendVideoTrack.
                        return duration
                    }
                    // The total grows by the truncated duration * 1000, so any remainder below
                    // 1000 is not counted.
                    preDuration1 += (cartoonImgClip.duration * 1000)
                    LogUtil.i(TAG, "addVideoClip index:$index preDuration1:$preDuration1 cartoonImgClipDuration:${cartoonImgClip.duration}  duration:$duration")
                }
            }
            // The rest of the list is not appended once the target is reached.
            if (preDuration1 >= duration) {
                break
            }
        }
        return preDuration1
    }

    fun setTimeLine(mTimeline: NvsTimeline) {
        LogUtil.i(TAG, "setTimeLine mTimeline = $mTimeline")
        // The track is read from TimelineHandles, not from the timeline passed in.
        videoTrack = TimelineHandles.videoTrack
        LogUtil.i(TAG, "setTimeLine videoTrack = $videoTrack")
    }

    fun setScene(index: Int, scene: String) {
        try {
            if (videoTrack == null) {
                return
            }
            // The index must be a valid clip index on the track and must also have an entry in
            // nvsVideoClipData.
            if (index >= videoTrack!!.clipCount || nvsVideoClipData.size <= index) {
                return
            }
            // 设置内置转场并指定转场时长
            val transition = videoTrack?.setBuiltinTransition(index, scene)
            // Sets the transition length to 400000.
            transition?.setVideoTransitionDuration(400000L, 1)
        } catch (e: Exception) {
            // Errors from the SDK are printed and swallowed.
            e.printStackTrace()
        }
    }

    /**
     * 配置镜像设置
     */
    fun toMirror(mirror: Boolean, currentPosition: Int) {
        try {
            if (videoTrack == null) {
                return
            }
            if (currentPosition >= videoTrack!!.clipCount) {
                return
            }
            var videoClip : NvsVideoClip? = videoTrack?.getClipByIndex(currentPosition)
            if (videoClip == null) {
                return
            }
            // If the stored state already matches, nothing happens; if the index has no snippet
            // entry, no state is kept and a flip is always added.
            if(nvsVideoClipData.size > currentPosition && mirror == nvsVideoClipData[currentPosition].isMirror) return
            if(nvsVideoClipData.size > currentPosition){
                nvsVideoClipData[currentPosition].isMirror = mirror
            }
            // 水平翻转画面
            val fx = videoClip.appendRawBuiltinFx("Transform 2D") ?: return
            // Scale X of -1 flips the picture horizontally. Every change of state appends another
            // flip, and two flips cancel, so turning mirroring off returns the clip to normal.
            fx.setFloatVal("Scale X", -1.0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadVideoConfig(): StateLiveData<VideoConfigBean?> {
        viewModelScope.launch(Dispatchers.IO) {
            VideoConfigFetcher(this@NvsSteamViewModel).fetch()
        }
        return videoConfigLiveData
    }

    /**
     * 保存视频模糊度，背景数据
     */
    fun updateVideoConfig(videoBlurConfig: VideoBlurConfig?,videoBackgroundConfig: VideoBackgroundConfig?) {
        // (one after another, on the repository's one thread, so the last change is stored last)
        viewModelScope.launch(NvsSteamConfigRepository.dispatcher) {
            // Either config may be null and is passed on to the saver as it is.
            VideoConfigSaver(this@NvsSteamViewModel,videoBlurConfig, videoBackgroundConfig).save()
        }
    }

    /**
     * 添加视频片段
     */
    fun addVideoClip(cartoonImgClip: CartoonImgClip,track: NvsVideoTrack?){
        //判断一下视频轨道是否为null
        if (track == null) return
        // Appends only the range trimIn..trimOut; the result is null if the append fails.
        val nvsVideoClip =
            track.appendClip(
                cartoonImgClip.path, // 视频地址
                cartoonImgClip.trimIn, // 视频裁剪的初开始时间,
                cartoonImgClip.trimOut  // 视频裁剪结束时间(裁剪长度=end-begin)
            )
        // 按片段时长调整播放速度
        val playDuration =  (cartoonImgClip.trimOut - cartoonImgClip.trimIn) / (cartoonImgClip.duration * 1000.0)
        // The speed is the trimmed length divided by duration * 1000. For example, a trim of
        // 0..6000000 with a duration of 3000 gives 2.0, so the clip plays in 3000000.
        nvsVideoClip?.changeSpeed(playDuration)
        // Mutes the clip.
        nvsVideoClip?.setVolumeGain(0F,0F)
    }
}
