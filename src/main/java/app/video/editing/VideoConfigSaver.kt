/*
 * Saves blur and background settings for the view model's current task, creating a video config if
 * the repository returns none or updating the existing one.
 */
package app.video.editing

import com.syvavan.clip.module.bean.VideoBackgroundConfig
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.bean.VideoConfigBean
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel

class VideoConfigSaver(
    private val viewModel: NvsSteamViewModel,
    private val blurConfig: VideoBlurConfig?,
    private val backgroundConfig: VideoBackgroundConfig?
) {
    suspend fun save() {
        try {
            val configBean = NvsSteamConfigRepository.getVideoConfig(viewModel.channelInfo!!.taskId!!)
            if (configBean == null) {
                val newConfig = VideoConfigBean(viewModel.channelInfo!!.taskId!!, blurConfig, backgroundConfig)
                NvsSteamConfigRepository.saveVideoConfig(newConfig)
            } else {
                // Null arguments are assigned as they are, replacing any earlier setting.
                configBean.blurConfig = blurConfig
                configBean.backgroundConfig = backgroundConfig
                NvsSteamConfigRepository.saveVideoConfig(configBean)
            }
        } catch (e: Exception) {
            // Failures, including a null channelInfo or taskId, are only logged; nothing reaches
            // the caller.
            e.printStackTrace()
        }
    }
}
