/*
 * Loads the current task's subtitle config from NvsSteamConfigRepository and posts it to
 * subtitleConfigBeanLiveData.
 */
package app.video.editing

import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel

/** Coroutine body: fetch the subtitle config and post the result. */
class SubtitleConfigFetcher(private val viewModel: NvsSteamViewModel) {
    suspend fun fetch() {
        try {
            // A null channelInfo or taskId throws here inside the try, so that case is also posted
            // as error -1.
            val bean = NvsSteamConfigRepository.getSubtitleConfig(viewModel.channelInfo!!.taskId!!)
            viewModel.subtitleConfigBeanLiveData.postSuccess(bean)
        } catch (e: Exception) {
            e.printStackTrace()
            viewModel.subtitleConfigBeanLiveData.postError(-1, e.message ?: "")
        }
    }
}
