/*
 * Prepares the editor's data for the current task: config loads concurrently while either the work
 * data is loaded (no local draft) or the draft id is read from the stored draft. On success the
 * loading dialog is dismissed and true is posted; any exception goes to onLoadLocalDataError on
 * the main thread.
 */
package app.video.editing

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import R.Logger
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class DraftLoader(
    private val viewModel: VideoEditingVModel,
    private val contextRef: WeakReference<FragmentActivity>
) {

    suspend fun load(scope: CoroutineScope) {
        try {
            val localDraft = CartoonDraftRepository.getInstance().findByTaskId(viewModel.channelInfo.taskId)

            // Started before the branch so both run at once; the no-draft path receives the job
            // rather than awaiting it here.
            val loadApiJob = scope.async { viewModel.loadAllConfig() }
            if (localDraft == null) {
                with(viewModel) { viewModel.loadWorkDataSync(contextRef, loadApiJob, viewModel.channelInfo.taskId) }
            } else {
                viewModel.draftId = CartoonDraftRepository.getInstance().findByTitleAndDisplayId(localDraft.title).syncedAt
                loadApiJob.await()
            }

            viewModel.viewModelScope.launch(Dispatchers.Main) { viewModel.dismissLoadingDialog() }
            Logger.debug("draftId1:" + viewModel.draftId)
            viewModel._loadLocalData.postValue(true)
        } catch (e: Exception) {
            e.printStackTrace()
            viewModel.viewModelScope.launch(Dispatchers.Main) { viewModel.onLoadLocalDataError(e) }
        }
    }
}
