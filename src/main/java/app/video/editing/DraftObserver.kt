/*
 * Observes draft wrappers. For each emitted wrapper it looks up the saved draft by title on the IO
 * dispatcher, stores that record's syncedAt as the view model's draftId and signals
 * _loadLocalData. An error falls back to fetching works info with the draftId given at
 * construction.
 */
package app.video.editing

import androidx.lifecycle.viewModelScope
import app.subtitle.entity.CartoonDraftWrapper
import app.repository.CartoonDraftRepository
import R.Logger
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DraftObserver(
    private val viewModel: VideoEditingVModel,
    private val draftId: String
) : Observer<CartoonDraftWrapper> {
    override fun onComplete() {}

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(it: CartoonDraftWrapper) {
        viewModel.viewModelScope.launch {

            withContext(Dispatchers.IO) {
                viewModel.draftId =
                    CartoonDraftRepository.getInstance().findByTitleAndDisplayId(it.title).syncedAt
                Logger.debug("draftId1:" + viewModel.draftId)
                // postValue is used because this runs on an IO thread, not the main thread.
                viewModel._loadLocalData.postValue(true)
            }
        }
    }

    override fun onError(e: Throwable) {
        viewModel.getWorksInfo(this.draftId)
    }
}
