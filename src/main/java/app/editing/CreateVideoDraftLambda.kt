/*
 * Builds an editing draft for a translation task from a local video and a remote subtitle file,
 * and reports progress, errors and the result through videoLiveData. It checks the inputs and
 * reuses any stored draft for the same taskId. Otherwise it fetches the subtitles, chains them
 * into back-to-back timeline items, stretches the last item to the video's duration and saves the
 * new draft. Any exception becomes an error post.
 */
package app.editing

import app.network.NetRequest
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.module.videotranslation.VideoTranslationViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.clip.module.util.VideoUtils
import com.cynevel.lib.utils.LogUtil
import java.io.File
import java.util.UUID

internal suspend fun VideoTranslationViewModel.createVideoDraftLambda(
    videoPath: String?,
    srtPath: String?,
    taskId: String,
    audioPath: String?
)
{
    try {
        videoLiveData.postLoading("正在处理视频数据...")

        //1.验证输入参数
        if (videoPath.isNullOrEmpty()) {
            videoLiveData.postError(-1, "视频路径不能为空")
            return
        }
        if (srtPath.isNullOrEmpty()) {
            videoLiveData.postError(-1, "字幕文件地址不能为空")
            return
        }

        // 3. 验证文件是否存在
        val videoFile = File(videoPath)
        if (!videoFile.exists()) {
            videoLiveData.postError(-1, "视频文件不存在")
            return
        }

        loadAllConfig()

        // 3.查找已存在数据
        val existingDraft = getDraft(taskId)
        // A reused draft skips the subtitle download, so the srtPath and audioPath passed to this
        // call are not applied to it.
        if (existingDraft != null) {
            LogUtil.i(TAG, "找到已存在的草稿数据，直接使用")
            currentCartoonDraft = existingDraft
            currentTaskId = taskId
            videoLiveData.postSuccess(existingDraft)
            return
        }

        videoLiveData.postLoading("正在下载字幕文件...")
        val cartoonTimelineItemList = mutableListOf<CartoonTimelineItem>().apply {
            val subtitles = NetRequest.service.fetchSubtitles(srtPath)
            LogUtil.i(TAG, "6.获取字幕完成 ：$subtitles")
            // Each item starts where the previous one ended, so gaps between subtitles are
            // absorbed and the subtitles' own start times are ignored; end times 2.5 and 4.0 give
            // items 0.0–2.5 and 2.5–4.0.
            var lastTime = 0.0
            subtitles.forEach{
                add(
                    CartoonTimelineItem(
                        srt = Srt(
                            start = lastTime,
                            end = it.end_time,
                            text = it.text,
                            originText = ""
                        ),
                        id = UUID.randomUUID()
                            .toString(), start = lastTime, end = it.end_time
                    )
                )
                lastTime = it.end_time
            }
        }
        LogUtil.i(TAG, "7.转换字幕完成 ：" + GsonUtil.toJson(cartoonTimelineItemList))
        videoLiveData.postLoading("正在创建视频数据...")
        val totalDuration = VideoUtils.getVideoDuration(videoPath)
        val videoResolution = VideoUtils.getVideoResolution(videoPath)
        // 更新最后一个时间轴项目以匹配视频时长
        val lastItem = cartoonTimelineItemList.last()
        // The last item's end is set to the video duration whether it ended earlier or later; with
        // a duration of 12000, the item ends at 12000.0.
        lastItem.srt.end = totalDuration.toDouble()
        lastItem.end = totalDuration.toDouble()

        // One clip covers the whole video, and during divides the duration by 1000, so 12000 gives
        // 12.0; the unnamed arguments depend on the constructor's parameter order.
        val cartoonDraft = CartoonDraft(
            srtList = cartoonTimelineItemList,
            imgList = mutableListOf(
                CartoonImgClip(
                    duration = totalDuration.toInt(),
                    path = videoPath,
                    start = 0.0,
                    end = totalDuration.toDouble(),
                    type = 1,
                    trackType = 1
                )
            ),
            name = "",
            during = totalDuration / 1000f,
            false, null, "", null, true, "", null,
            taskId = taskId,
            false, 0, null,
            ratioWidth = videoResolution?.first,
            ratioHeight = videoResolution?.second,
            0, null,
            localVideoPath = videoPath,
            null, 0, false, null, null, 0, false, null, 0, true, null, null, null, null, emptyList(), 0L,
            audioPath = audioPath ?: ""
        )

        //保存
        saveDraft(taskId, cartoonDraft)
        // 更新ViewModel状态
        currentCartoonDraft = cartoonDraft
        currentTaskId = taskId
        videoLiveData.postSuccess(cartoonDraft)
    } catch (e: Exception) {
        LogUtil.e("VideoTranslationViewModel", "创建视频数据失败", e)
        videoLiveData.postError(-1, "创建视频数据失败: ${e.message}")
    }
}
