package app.jalledex.tasks

import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData

/**
 * Saves the view model's narrate data locally under [taskId] and posts
 * the outcome to [stateLiveData].
 */
class SaveWorkInfoJob(
    private val viewModel: VideoSecondRationViewModel,
    private val taskId: String,
    private val stateLiveData: StateLiveData<Boolean>
) : BaseJob() {

    override suspend fun onWork() {
        try {
            // A null narrateData throws here; success is posted only after the save returns.
            with(viewModel) { narrateData!!.saveWorkInfoToLocal(this@SaveWorkInfoJob.taskId) }
            stateLiveData.postSuccess(true)
        } catch (e: Exception) {
            e.printStackTrace()
            stateLiveData.postError(-1, e.message)
        }
    }
}
