/*
 * Builds a draft from a local video and publishes it on videoLiveData. A missing file posts an
 * error. Otherwise config loading starts concurrently, the video is sliced, and clips get
 * consecutive times. It then records resolution, applies any options and posts success.
 * coroutineScope waits for the config load even when options are empty.
 */
package app.landalix

import android.text.TextUtils
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.httpbean.Option
import com.syvavan.clip.module.ui.deduplicationedit.DeduplicationEditViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.clip.module.util.VideoUtils
import com.google.gson.reflect.TypeToken
import com.cynevel.lib.utils.LogUtil
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 透传下来的本地视频 -> 初始化 Draft 对象
 */
suspend fun DeduplicationEditViewModel.VideoDraftLoader(videoPath: String, options: String?): Unit = coroutineScope {
    videoLiveData.postLoading()
    /**
     * 本地文件不存在
     */
    if (!File(videoPath).exists()) {
        // This returns before the config load is started, so no child coroutine is left running.
        videoLiveData.postError(-1, "本地视频文件不存在，请重新生成作品")
        return@coroutineScope
    }
    /** ---------------------- 配置数据 ----------------------- */
    val specialConfigAwait = async { loadAllConfig() }
    /** 视频时长 */
    val videoDuration = VideoUtils.getVideoDuration(videoPath)

    LogUtil.i(TAG, "视频时长：$videoDuration")
    /**
     * 原视频切片
     */
    val imgClip = CartoonImgClip(duration = videoDuration.toInt(), path = videoPath, type = 1)
    val resultImgList = ArrayList<CartoonImgClip>()
    val videoList = ArrayList<CartoonImgClip>()
    videoList.add(imgClip)
    // slicingVideo fills resultImgList from the single whole-video clip, and the timing loop below
    // works on whatever it produced.
    slicingVideo(videoList, resultImgList)

    /**
     * 片段起止时间重新计算
     */
    /** 起始时间戳，即上一个 segment 样本截止的时间戳 , ms */
    var lastClipEndTimestamp = 0
    // Times are cumulative: clips with durations 3000 and 2000 get the ranges 0–3000 and
    // 3000–5000, so each clip starts where the previous one ended.
    for (i in resultImgList.indices) {
        val cartoonImgClip = resultImgList[i]
        /** 开始时间 */
        cartoonImgClip.start = lastClipEndTimestamp.toDouble()
        /** 结束时间 */
        cartoonImgClip.end = (cartoonImgClip.duration + lastClipEndTimestamp).toDouble()
        /** 偏移量累计 */
        lastClipEndTimestamp += cartoonImgClip.duration
    }
    cartoonDraft = CartoonDraft(srtList = ArrayList(), imgList = resultImgList, name = "", during = videoDuration.toFloat())
    /** 设置分辨率 */
    VideoUtils.getVideoResolution(videoPath)?.let {
        cartoonDraft?.ratioWidth = it.first
        cartoonDraft?.ratioHeight = it.second
    }
    // The config is awaited only for non-empty options, and TextUtils.isEmpty treats null as
    // empty.
    if (!TextUtils.isEmpty(options)) {
        val specialConfig = specialConfigAwait.await()
        val parameterizedType = TypeToken.getParameterized(List::class.java, Option::class.java).type
        val dataList = GsonUtil.fromJson<ArrayList<Option>>(options, parameterizedType)
        disOptions(cartoonDraft!!.imgList, specialConfig , dataList, 2)
    }
    // This replaces the value given at construction with videoDuration divided by 1000, so 5000
    // becomes 5.0.
    cartoonDraft!!.during = videoDuration / 1000f
    cartoonDraft!!.localVideoPath = videoPath
    LogUtil.i(TAG, "视频数据：${GsonUtil.toJson(cartoonDraft)}")
    videoLiveData.postSuccess(cartoonDraft!!)
}
