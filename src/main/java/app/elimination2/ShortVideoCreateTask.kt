/*
 * Parses the content JSON into VideoContent with Gson and hands it, with the paths and optional
 * thumbnail, to disVideoData. execute is not suspending, so parsing runs on the caller's thread.
 */
package app.elimination2

import com.syvavan.clip.module.bean.VideoContent
import com.syvavan.clip.module.module.hotmontage.HotMontageViewModel
import com.syvavan.clip.module.util.GsonUtil

/**
 * 解析视频内容并处理视频数据
 */
class ShortVideoCreateTask(private val viewModel: HotMontageViewModel, // viewModel
                           private val videoPaths: List<String>,       // 视频路径
                           private val videoContentJson: String,       // 视频内容
                           private val thumbnailPath: String?,         // 封面缩略图
) {

    fun execute() {
        val videoContent = GsonUtil.fromJson(videoContentJson, VideoContent::class.java)
        viewModel.disVideoData(videoPaths, videoContent, thumbnailPath)
    }
}
