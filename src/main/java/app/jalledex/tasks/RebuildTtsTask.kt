/*
 * Regenerates TTS for the view model's taskId in a coroutine. It posts loading first, then calls
 * checkPoint with code "17". A true result ends the task; otherwise realRebuildTTS runs directly.
 * Failures go to plotExplanationListLiveData as error -1.
 */
package app.jalledex.tasks

import androidx.appcompat.app.AppCompatActivity
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable
import java.lang.ref.WeakReference

internal class RebuildTtsTask(val viewModel: VideoSecondRationViewModel, val viewRef: WeakReference<AppCompatActivity>) {

    suspend fun run() {
        try {
            viewModel.plotExplanationListLiveData.postLoading()
            // A null taskId throws NullPointerException, which the Exception branch posts as an
            // error.
            val ok = viewModel.checkPoint(viewRef,viewModel.taskId!!,"17",viewModel.plotExplanationListLiveData){
                rebuildTts(viewModel=viewModel)
            }
            if (ok) return
            viewModel.realRebuildTTS(viewModel.taskId!!)

        } catch (e: ResponseThrowable) {
            e.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1,e.errMsg)
        } catch (e: Exception) {
            e.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1,e.message)
        }
    }

    companion object {
        fun rebuildTts(viewModel: VideoSecondRationViewModel) {
            viewModel.realRebuildTTS(viewModel.taskId!!)
        }
    }
}
