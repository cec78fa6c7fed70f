/*
 * Runs as a BaseJob whose onWork edits the in-memory narrate data, then persists it under the view
 * model's task id, posting any exception to the plot explanation live data instead of rethrowing.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable

/**
 * Sets [title] on the view model's narrate data and saves it locally.
 */
class SaveTitleJob(
    private val viewModel: VideoSecondRationViewModel,
    private val title: String
) : BaseJob() {

    override suspend fun onWork() {
        try {
            // A null narrateData skips this assignment, and the next line's !! then throws, which
            // the Exception branch reports.
            viewModel.narrateData?.title = title
            with(viewModel) { narrateData!!.saveWorkInfoToLocal(taskId!!) }
        } catch (throwable: ResponseThrowable) {
            // ResponseThrowable is caught first, so its errMsg is posted rather than the generic
            // message.
            throwable.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1, throwable.errMsg)
        } catch (e: Exception) {
            e.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1, e.message)
        }
    }
}
