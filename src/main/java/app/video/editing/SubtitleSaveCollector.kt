/*
 * Persists debounced subtitle and head transform values. The first element of each emitted pair is
 * stored as the subtitle and the second as the head. Both go into the subtitle config for the view
 * model's current task id, which NvsSteamConfigRepository fetches or creates. Nothing is saved
 * while no channel or task id is set. Any exception is printed and swallowed, so a failed save
 * does not end the collecting flow.
 */
package app.video.editing

import com.syvavan.clip.module.bean.SubtitleConfigBean
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel
import com.cynevel.lib.utils.LogUtil
import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleSaveCollector(private val viewModel: NvsSteamViewModel) :
    FlowCollector<Pair<ScaleAndRotateBean, ScaleAndRotateBean>> {
    private suspend fun saveSubtitle(it: Pair<ScaleAndRotateBean, ScaleAndRotateBean>) {
        val subtitle = it.first
        val head = it.second
        try {
            if (viewModel.channelInfo != null && viewModel.channelInfo?.taskId != null) {
                LogUtil.i(
                    viewModel.TAG,
                    "saveFlow.collect subtitle = $subtitle head = $head  channelInfo?.taskId ${viewModel.channelInfo?.taskId}"
                )
                val config: SubtitleConfigBean = NvsSteamConfigRepository.getOrCreateSubtitleConfig(viewModel.channelInfo!!.taskId)
                // Assigned explicitly so the saved config always carries the current task id,
                // whatever the repository returned.
                config.taskId = viewModel.channelInfo!!.taskId
                config.subtitle = subtitle
                config.head = head
                NvsSteamConfigRepository.saveSubtitleConfig(config)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override suspend fun emit(value: Pair<ScaleAndRotateBean, ScaleAndRotateBean>) {
        saveSubtitle(value)
    }
}
