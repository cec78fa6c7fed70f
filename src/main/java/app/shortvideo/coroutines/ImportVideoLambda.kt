/*
 * Turns one local video file into a single-clip cartoon draft stored on the view model and
 * publishes it through videoLiveData. It posts loading first and stops with error -1 when the file
 * is missing. It then starts config loading without waiting for it, works out the trimmed
 * duration, lays out the clip timeline, reads the resolution and optionally downloads a cover. A
 * failed cover download is only printed, so the draft is still posted.
 */
package app.shortvideo.coroutines

import android.text.TextUtils
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.clip.module.util.VideoUtils
import com.cynevel.lib.utils.LogUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 导入并处理导入本地视频
 */
suspend fun importVideo(
    uiScope: CoroutineScope,
    vm: ShortVideoViewModel,
    path: String,
    startTime: Long,
    endTime: Long,
    coverUrl: String?
) {
    vm.videoLiveData.postLoading()
    val file = File(path)
    LogUtil.i(vm.TAG, "视频路径：$path")
    if (!file.exists()) {
        vm.videoLiveData.postError(-1, "本地视频文件不存在，请重新生成作品")
        return
    }
    // The Deferred is never awaited, so config loading may still be running when the draft is
    // posted.
    uiScope.async {
        vm.loadAllConfig()
    } //初始化配置选项数据

    //计算视频时长
    var during = VideoUtils.getVideoDuration(path ?: "")
    // Example: duration 10000, start 2000, end 0 gives 8000; start 2000, end 6000 gives 4000; both
    // zero keep the full length.
    if (startTime != 0L || endTime != 0L) {
        during = if (endTime != 0L) {
            endTime - startTime
        } else {
            during - startTime
        }
    }
    LogUtil.i(vm.TAG, "视频时长：$during")
    val imgClip = CartoonImgClip(
        during.toInt(), path, null, 0.0, 0.0, startTime * 1000, endTime * 1000, 0,
        0, null, null, null, false, null, "", null, null, 0,
        null, null, null, null, false, 1,
        false, null
    )
    val cartoonImgs: MutableList<CartoonImgClip> = ArrayList()
    val sortedCartoonImgs: MutableList<CartoonImgClip> = ArrayList()
    cartoonImgs.add(imgClip)
    sortedCartoonImgs.addAll(cartoonImgs)

    var assTime = 0
    val sortSize = sortedCartoonImgs.size
    // Places clips end to end, so the one clip here gets start 0 and an end equal to its duration.
    for (i in 0 until sortSize) {
        sortedCartoonImgs[i].start = assTime.toDouble()
        sortedCartoonImgs[i].end = (assTime + sortedCartoonImgs[i].duration).toDouble()
        assTime += sortedCartoonImgs[i].duration
    }

    val totalDuation = during.toFloat()
    val soundList: MutableList<CartoonTimelineItem> = ArrayList()
    vm.cartoonDraft = CartoonDraft(
        soundList, sortedCartoonImgs, "", totalDuation
    )
    val resolution = VideoUtils.getVideoResolution(path)
    if (resolution != null) {
        vm.cartoonDraft?.ratioWidth = resolution.first
        vm.cartoonDraft?.ratioHeight = resolution.second
    }
    // The total is divided by 1000, so 8000 is stored as 8.0.
    vm.cartoonDraft!!.during = totalDuation / 1000f
    vm.cartoonDraft!!.localVideoPath = path //视频地址
    if (coverUrl != null && !TextUtils.isEmpty(coverUrl)) { //下载视频封面
        try {
            val coverImage: String = vm.downloadImage(coverUrl){
                // do nothing
            }
            if (coverImage.isNotEmpty()) {
                vm.cartoonDraft!!.coverPath = coverImage
                vm.coverUrlLiveData
                    .postSuccess(coverImage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    LogUtil.i(vm.TAG, "视频数据：" + GsonUtil.toJson(vm.cartoonDraft))
    vm.videoLiveData.postSuccess(vm.cartoonDraft!!)
}
