/*
 * Loads the current task's video config and posts it to videoConfigLiveData as success; any
 * failure is only logged and nothing is posted.
 */
package app.video.editing

import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel

class VideoConfigFetcher(private val viewModel: NvsSteamViewModel) {
    suspend fun fetch() {
        try {
            val videoConfigBean = NvsSteamConfigRepository.getVideoConfig(viewModel.channelInfo!!.taskId!!)
            viewModel.videoConfigLiveData.postSuccess(videoConfigBean)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
