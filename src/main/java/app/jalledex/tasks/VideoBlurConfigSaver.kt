/*
 * Writes a blur setting into the work's stored effect configuration. Inside a database transaction
 * it loads the cached row by taskId and parses its config into viewModel.jalleDexConfig. It
 * replaces videoWipeOffConfig when a blur config is given, then serializes the config back and
 * inserts the row again.
 */
package app.jalledex.tasks

import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.syvavan.clip.module.util.GsonUtil

class VideoBlurConfigSaver(private val viewModel: NvsSteamSecondRationViewModel,
                           private val blurConfig: VideoBlurConfig?) {
    suspend fun run() {
        try {
            // In one transaction with the other saves of the work's row (BaseVideoViewModel.saveVideoDataToLocal).
            CartoonDraftRepository.getInstance().database.runInTransaction(Runnable {
            // If no row is found, !! throws before the insert. The exception leaves the
            // transaction and is printed below, so nothing is saved.
            val entity = (CartoonDraftRepository.getInstance().database.cacheDao().findByTaskId(viewModel.taskId))!!
            viewModel.jalleDexConfig = GsonUtil.fromJson(entity.config, JalleDexConfig::class.java)
            if (viewModel.jalleDexConfig == null) {
                viewModel.jalleDexConfig = JalleDexConfig()
            }
            // A null blurConfig keeps the stored value, but the config is still re-serialized and
            // written.
            if (blurConfig != null) {
                viewModel.jalleDexConfig!!.videoWipeOffConfig = blurConfig
            }
            entity.config = GsonUtil.toJson(viewModel.jalleDexConfig)
            CartoonDraftRepository.getInstance().database.cacheDao().insertDraft(entity)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
