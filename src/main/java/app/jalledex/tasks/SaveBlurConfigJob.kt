package app.jalledex.tasks

import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.libcore.util.networkutil.ResponseThrowable

/**
 * Stores [blurConfig] as [JalleDexConfig.videoWipeOffConfig] of the task's
 * config and writes the config back to the local works info.
 */
class SaveBlurConfigJob(
    private val viewModel: VideoSecondRationViewModel,
    private val blurConfig: VideoBlurConfig?
) : BaseJob() {

    override suspend fun onWork() {
        try {
            // In one transaction with the other saves of the work's row (VideoBlurConfigSaver, saveVideoDataToLocal),
            // so what one of them stored is not written over with what this one read before.
            CartoonDraftRepository.getInstance().database.runInTransaction(Runnable {
            val worksInfo =
                CartoonDraftRepository.getInstance().database.cacheDao().findByTaskId(viewModel.taskId!!)
            // A missing row fails on !! here and is reported through the generic Exception branch
            // below.
            viewModel.config = GsonUtil.fromJson(worksInfo!!.config, JalleDexConfig::class.java)
            // Parsing yields null when the stored config cannot be read, so a default config
            // replaces it.
            if (viewModel.config == null) {
                viewModel.config = JalleDexConfig()
            }
            // A null blurConfig keeps the existing wipe-off config, but the config is still
            // rewritten.
            if (blurConfig != null) {
                viewModel.config!!.videoWipeOffConfig = blurConfig
            }
            worksInfo.config = GsonUtil.toJson(viewModel.config)
            CartoonDraftRepository.getInstance().database.cacheDao().update(worksInfo)
            })
        } catch (throwable: ResponseThrowable) {
            throwable.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1, throwable.errMsg)
        } catch (e: Exception) {
            e.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1, e.message)
        }
    }
}
