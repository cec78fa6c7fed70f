/*
 * Requests a TTS job through the view model and reports the outcome on resultLiveData. Success
 * carries the returned taskId, and any failure posts code -1 with a message.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable
import com.cynevel.basekotlinui.livedata.StateLiveData

/**
 * 创建TTS任务
 */
internal class CreateTtsTask(
    private val viewModel: VideoSecondRationViewModel,
    private val text: String,
    private val resultLiveData: StateLiveData<String>,
) {
    suspend fun run() {
        try {
            val req = viewModel.snyCreateTTS(text, resultLiveData)
            resultLiveData.postSuccess(req.taskId)
        } catch (throwable: ResponseThrowable) {
            throwable.printStackTrace()
            // ResponseThrowable is caught before Exception so that its errMsg is posted.
            resultLiveData.postError(-1, throwable.errMsg)
        } catch (e: Exception) {
            e.printStackTrace()
            resultLiveData.postError(-1, e.message)
        }
    }
}
