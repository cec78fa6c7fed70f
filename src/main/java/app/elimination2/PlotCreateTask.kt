/*
 * Builds a cartoon draft and a new task from local video files and parsed content, reporting
 * progress through the view model. It measures each video, then creates the draft with the total
 * duration and the first video's resolution. It cuts image clips back to back, builds plot data
 * and config, optionally downloads the cover, and creates and saves the task locally. The draft is
 * stored on the view model and changed in place.
 */
package app.elimination2

import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.bean.VideoContent
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.module.hotmontage.HotMontageViewModel
import com.syvavan.clip.module.util.VideoUtils
import com.cynevel.lib.utils.LogUtil

/**
 * 处理视频数据并创建任务
 */
class PlotCreateTask(
    private val contentPaths : List<String>,        // 视频路径
    private val viewModel: HotMontageViewModel,    // viewModel
    private val content: VideoContent,              // 视频内容 -- 文本
    private val coverUrl: String?                   // 封面地址

) {

    suspend fun execute() {

        // With no paths the method returns before posting loading, so observers see no state
        // change.
        if (contentPaths.isEmpty()) return

        viewModel.plotExplanationLiveData.postLoading()
        // 处理本地 视频材料路径
        val videoDataList = ArrayList<VideoData>()
        // during is this total divided by 1000: videos of 90000 and 30000 give 120000, stored as
        // 120f.
        var contentDuration = 0f
        contentPaths.forEach {
            LogUtil.i(viewModel.TAG, "视频路径:${it}")
            val video = VideoData().apply {
                path = it
                duration = VideoUtils.getVideoDuration(it)
            }
            videoDataList.add(video)
            contentDuration += video.duration
        }
        // 视频内容
        val contentList = content.contentList
        val imgClipList = ArrayList<CartoonImgClip>()
        val cartoonDraft =
            CartoonDraft(srtList = ArrayList(), imgList = imgClipList, name = "", during = contentDuration / 1000)
        viewModel.cartoonDraft = cartoonDraft
        // 设置视频比例
        VideoUtils.getVideoResolution(contentPaths[0])?.let {
            viewModel.cartoonDraft?.ratioWidth = it.first
            viewModel.cartoonDraft?.ratioHeight = it.second
        }
        // 裁剪点
        var startTime = 0L
        // 构建裁剪数组
        contentList.forEach {
            val imgClip = viewModel.createCartoonImgClip(startTime, it, videoDataList)
            imgClipList.add(imgClip)
            startTime += imgClip.duration.toLong()
        }

        val shortVideoData = viewModel.createPlotData(content)
        val jalleDexConfig = JalleDexConfig().apply {
            speakMap = shortVideoData.speakMap
            videoData = videoDataList
        }

        if (!coverUrl.isNullOrEmpty()) {
            try {
                // The result comes from the return value. Any exception is caught, so task
                // creation goes on without a cover.
                val path = viewModel.downloadImage(coverUrl) { imgPath ->

                }
                if (path.isNotEmpty()) {
                    viewModel.cartoonDraft!!.coverPath = path
                    viewModel.coverUrlLiveData.postSuccess(path)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // The new id is written into the draft before the draft is saved under it.
        val (isCreated, newTaskID) = viewModel.createTaskId(viewModel, shortVideoData.plotData!!, jalleDexConfig.speakMap, coverUrl, "7")
        viewModel.cartoonDraft!!.taskId = newTaskID
        viewModel.saveVideoDataToLocal(newTaskID, viewModel.cartoonDraft!!, shortVideoData.plotData, jalleDexConfig)
        // 处理作品数据
        viewModel.disWorkData(shortVideoData, imgClipList)
    }
}
