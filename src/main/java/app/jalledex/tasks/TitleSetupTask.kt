/*
 * Records the title text and style on the view model's titleData, then builds a title Srt that
 * spans the whole timeline. It passes that Srt to TitleAppendTask on the main dispatcher, with the
 * subtitle config fetched from NvsSteamConfigRepository by taskId. run returns once the launch is
 * queued and does not wait for the append or the callback.
 */
package app.jalledex.tasks

import androidx.lifecycle.viewModelScope
import app.video.editing.ScaleAndRotateBean
import com.syvavan.clip.module.bean.CaptionData
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TitleSetupTask(private val viewModel: NvsSteamSecondRationViewModel,
                     private val text: String,
                     private val config: SrtConfig,
                     private val scaleAndRotateBean: ScaleAndRotateBean?,
                     private val refresh: Boolean,
                     private val callback: (() -> Unit)?) {
    suspend fun run() {
        try {
            if (viewModel.titleData == null) {
                viewModel.titleData = CaptionData()
            }
            // titleData keeps a zero-length Srt holding the text. The appended Srt runs from 0 to
            // the manager's duration, so a duration of 15000 gives 0.0 to 15000.0.
            viewModel.titleData?.srt = Srt(0.0, 0.0, text, "")
            val bean = NvsSteamConfigRepository.getOrCreateSubtitleConfig(viewModel.taskId)
            val srt = Srt(0.0, NvsSteamManager.getInstance().duration.toDouble(), text, "")
            viewModel.titleData?.config = config
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                val task = TitleAppendTask(scaleAndRotateBean, viewModel, srt, config, bean, refresh, callback)
                task.run()
            }
        } catch (e: Exception) {
            // This catch only covers the steps before launch, not the work inside the launched
            // coroutine.
            e.printStackTrace()
        }
    }
}
