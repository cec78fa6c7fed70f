/*
 * Loads the color axis list from the config repository and posts it as a success on the view
 * model's background color live data.
 */
package app.video.editing

import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository

/**
 * 加载背景颜色列表。
 *
 * @param viewModel 视频编辑实例
 */
class LoadBackgroundColorsTask(private val viewModel: VideoEditingVModel) {
    /**
     * 执行加载背景颜色列表。
     */
    suspend operator fun invoke() {
        try {
            //加载背景颜色列表。
            viewModel.backgroundColorStateLiveData.postSuccess(NvsSteamConfigRepository.loadColorAxisList())
        } catch (e: Exception) {
            // Failures are only printed; unlike the background image task, no error state is
            // posted.
            e.printStackTrace()
        }
    }
}
