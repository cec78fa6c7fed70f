/*
 * Builds and edits a video timeline from a saved cartoon draft by driving the shared
 * NvsSteamManager singleton. setVideoEditingData stores the draft and its ids, clears old clips
 * and captions if the manager is already prepared, and adds the cover. It then picks audio muting,
 * appends clips, applies per-clip effects, audio and backgrounds, and calls prepare() last. The
 * update methods each push one change to the manager and call preview() unless isRefresh is false,
 * so batch callers preview once at the end. Saving runs on background coroutines through saveDraft
 * and saveDraftTitle.
 */
package com.syvavan.clip.module.ui.videoeditingv2

import app.editing2.saveDraft
import app.editing2.saveDraftTitle

import R.ColorResources

import androidx.lifecycle.viewModelScope

import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.utils.LogUtil

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoEditingViewModelV2: VideoSecondRationViewModel() {

    /**
     * Null until setVideoEditingData runs; updateImageData does nothing while it is null, and
     * updateCover then only updates the manager.
     */
    var cartoonDraft: CartoonDraft? = null //临时作品信息

    val loadVideoLiveData: StateLiveData<Boolean> = StateLiveData()

    /**
     * 设置音频
     */
    private fun setAudioData(audioList: MutableList<CartoonImgClip>) {
        if (audioList.isEmpty()){
            return
        }
        for (data in audioList){
            // When both trim points are 0 the whole clip is placed at start for duration;
            // otherwise trims are integer-divided by 1000, e.g. trimIn 2500 and trimOut 8000
            // become 2 and 8.
            when ((data.trimIn == 0L && data.trimOut == 0L)) {
                true -> NvsSteamManager.getInstance().addAudio(data.path!!,data.start.toLong(),data.duration.toLong())
                else -> NvsSteamManager.getInstance().addAudio(data.path!!,data.start.toLong(),data.trimIn.div(1000),data.trimOut.div(1000))
            }
        }
    }

    /**
     * 设置背景
     */
    private fun setBackgroundData(imgList: MutableList<CartoonImgClip>?) {
        if (imgList == null){
            return
        }
        // The list index is used as the timeline slot, so list order must match the order clips
        // were appended.
        imgList.forEachIndexed { index, data ->
            val backConfig = data.videoBackgroundConfig
            if (backConfig != null){
                NvsSteamManager.getInstance().updateBackground(index, backConfig)
            }
        }
    }

    /**
     * 设置视频
     */
    private fun setPlayData(imgList: MutableList<CartoonImgClip>?, isVideoMute: Boolean) {
        if (imgList == null){
            return
        }
        // An exception from any clip, including a null path, is caught here and stops the loop, so
        // later clips are not appended.
        try{
            imgList.forEach {
                if (it.type == 1) {
                    // Trims are divided by 1000f and truncated, so 2500 becomes 2.
                    val nvsVideoClip = NvsSteamManager.getInstance().appendVideoClip(it.path!!, (it.trimIn/1000f).toLong(),(it.trimOut/1000f).toLong(), isVideoMute)
                    //如果不添加新音频，则设置视频是否需要静音
                    val realDuration = it.duration.toDouble()
                    // Speed is the trimmed span over the clip's duration, e.g. trimIn 0, trimOut
                    // 10000 and duration 5 give 10 / 5 = 2.0. A zero or negative span leaves the
                    // speed unchanged, and a null clip skips it.
                    val playDuration = (it.trimOut - it.trimIn)/ 1000f
                    if (playDuration > 0) {
                        val speed = playDuration / realDuration
                        LogUtil.i(TAG, "speed:$speed realDuration:$realDuration playDuration:$playDuration")
                        nvsVideoClip?.changeSpeed(speed)
                    }
                } else {
                    // Non-video types are added as images; start and end are divided by 1000f and
                    // truncated, while duration is passed unchanged.
                    NvsSteamManager.getInstance().appendImageClip(it.path!!, (it.start.div(1000f)).toLong(), (it.end.div(1000f)).toLong(), it.duration)
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Applies one clip's background config at its timeline index and skips clips without one.
     */
    private fun updateBackground(img: CartoonImgClip, index: Int, isRefresh: Boolean) {
        val backConfig = img.videoBackgroundConfig
        if (backConfig != null){
            NvsSteamManager.getInstance().updateBackground(index, backConfig)
        }
    }

    override fun saveTitle(title: String) {
        launchIO { saveDraftTitle(this@VideoEditingViewModelV2, title) }
    }

    /**
     * Returns a new LiveData at once; saveDraft fills it later on Dispatchers.IO, and
     * viewModelScope cancels the work when the ViewModel is cleared.
     */
    override fun saveWorkInfoToLocal(taskId: String): StateLiveData<Boolean> {
        val liveData: StateLiveData<Boolean> = StateLiveData()

        viewModelScope.launch(Dispatchers.IO) { saveDraft(this@VideoEditingViewModelV2, taskId, liveData) }

        return liveData
    }

    /**
     * 初始化视频编辑数据
     */
    fun setVideoEditingData(cartoonDraft: CartoonDraft) {
        // The draft and ids are stored first so the save methods and later updates use this draft.
        this.cartoonDraft = cartoonDraft
        taskId = cartoonDraft.taskId
        localId = cartoonDraft.localId

        val imgList = cartoonDraft.imgList

        if (NvsSteamManager.getInstance().isPrepare()){
            NvsSteamManager.getInstance().clearAllCaption()
            NvsSteamManager.getInstance().clearAllClip()
        }
        LogUtil.i(TAG, "setVideoEditingData coverPath: ${cartoonDraft.coverPath}")
        NvsSteamManager.getInstance().appendCover(cartoonDraft.coverPath)
        val audioList = cartoonDraft.audioList
        // Video is muted when extra audio tracks exist, but a non-empty audioPath overrides that
        // with whether its file exists. For example, two tracks and a missing file give unmuted
        // video. The audioPath is added as the only track when audioList is empty.
        var isVideoMute = audioList.isNotEmpty()
        val audioPath = cartoonDraft.audioPath
        if (audioPath.isNotEmpty()) {
            val audioFile = File(audioPath)
            isVideoMute = audioFile.exists()
            if (audioList.isEmpty()) {
                NvsSteamManager.getInstance().addAudio(audioPath)
            }
        }
        // Clips are appended before effects and backgrounds, which address clips by index or time
        // range.
        setPlayData(imgList, isVideoMute)
        setVideoFx(cartoonDraft)
        setVideoFx(imgList)
        setAudioData(audioList)
        setBackgroundData(imgList)
        cartoonDraft.srtList


        // prepare() runs after the whole timeline is built.
        NvsSteamManager.getInstance().prepare()
    }


    /**
     * 更新所有图片的场景
     */
    fun updateAllScene(datas: MutableList<CartoonImgClip>,isRefresh: Boolean = true) {
        for (index in datas.indices) {
            // Each clip's scene value indexes sceneTable; no preview happens per clip.
            NvsSteamManager.getInstance().updateScene(index,ColorResources.sceneTable[datas[index].scene],false)
        }
        if (isRefresh) {
            NvsSteamManager.getInstance().preview()
        }
    }

    /**
     * 更新边框
     */
    fun updateBorder(item: CartoonImgClip, isRefresh: Boolean = true) {
        // The border is placed by the clip's start time and duration, not by index.
        NvsSteamManager.getInstance().updateCurrentBorder(item.start.toLong(), item.duration, item.border)
        if (isRefresh) {
            NvsSteamManager.getInstance().preview()
        }
    }

    /**
     * 更新封面
     */
    fun updateCover(data: String?) {
        // The draft keeps the new path, even null, and preview runs whatever it is.
        cartoonDraft?.coverPath = data
        NvsSteamManager.getInstance().updateCover(data)
        NvsSteamManager.getInstance().preview()
    }

    /**
     * 更新滤镜
     */
    fun updateFilter(cartoonImgClip: CartoonImgClip, isRefresh: Boolean = true) {
        NvsSteamManager.getInstance().updateFilter(cartoonImgClip.start.toLong(), cartoonImgClip.duration, cartoonImgClip.filter)
        if (isRefresh) {
            NvsSteamManager.getInstance().preview()
        }
    }

    /**
     * 更新资源图片
     */
    fun updateImageData(imageData: MutableList<CartoonImgClip>) {
        if (this.cartoonDraft == null) {
            return
        }
        // Old video data is cleared and rebuilt from the new list. Mute here depends only on
        // audioList, without the audioPath file check, and no preview is triggered.
        NvsSteamManager.getInstance().cleanAllVideoData()
        this.cartoonDraft!!.imgList = imageData
        setPlayData(imageData, this.cartoonDraft!!.audioList.isNotEmpty())
        setVideoFx(imageData, false)
    }


    /**
     * 设置镜像
     */
    fun updateMirror(item: CartoonImgClip?, position: Int, isRefresh: Boolean = true) {
        // A null item or null isMirror unmirrors the clip at position.
        NvsSteamManager.getInstance().toMirror(item?.isMirror?:false, position)
        if (isRefresh) {
            NvsSteamManager.getInstance().preview()
        }
    }

    /**
     * 设置场景
     */
    fun updateScene(index: Int,p: Int,isRefresh: Boolean = true) {
        // p indexes sceneTable directly and passes true, unlike the false passed by updateAllScene
        // and setVideoFx.
        NvsSteamManager.getInstance().updateScene(index, ColorResources.sceneTable[p],true)
        if (isRefresh) {
            NvsSteamManager.getInstance().preview()
        }
    }

    /**
     * 更新特效
     */
    fun updateSpecialEffect(item: CartoonImgClip, isRefresh: Boolean = true) {
        // The effect is placed by start time and duration.
        NvsSteamManager.getInstance().updateCurrentSpecialEffect(item.start.toLong(), item.duration, item.specialEffect)
        if (isRefresh) {
            NvsSteamManager.getInstance().preview()
        }
    }


    /**
     * 设置视频特效 : isRefresh 是否需要刷新界面
     */
    private fun setVideoFx(imgList: MutableList<CartoonImgClip>?, isRefresh: Boolean = true) {
        if (imgList == null) {
            return
        }
        // Every effect is applied with refresh off, so at most one preview runs after the loop.
        for (i in imgList.indices) {
            val item = imgList[i]
            updateFilter(item, false)
            updateBorder(item, false)
            updateSpecialEffect(item, false)
            updateMirror(item,i, false)
            updateBackground(item, i, false)
            NvsSteamManager.getInstance().updateScene(i,ColorResources.sceneTable[imgList[i].scene],false)
        }
        if (isRefresh) {
            NvsSteamManager.getInstance().preview()
        }
    }

    private fun setVideoFx(imgList: CartoonDraft?) {
    }


}
