/*
 * Parses the intent bundle into the view model's narrate data, picks a voiceover role, and
 * publishes the data on plotExplanationListLiveData. Observers see loading first, then either
 * success or an error with code -1. Any exception in the sequence, including a failed null
 * assertion, becomes that error.
 */
package app.jalledex.tasks

import android.os.Bundle
import android.text.TextUtils
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable

/**
 * 加载NarrateData任务
 */
internal class LoadNarrateDataTask(
    private val viewModel: VideoSecondRationViewModel,
    private val intentBundle: Bundle,
) {

    fun run() {
        try {
            viewModel.plotExplanationListLiveData.postLoading()
            viewModel.narrateData = viewModel.parseIntentData(intentBundle)
            viewModel.disNarrateData(viewModel.narrateData!!)

            // 处理声音选择
            val intentVoiceoverName = viewModel.narrateData?.voiceover?.name
            val speakNames = viewModel.narrateData!!.videoContent!!.speakList.map { it.speakName }
            // The intent's voiceover name is kept only when it matches a speakName. An empty or
            // unknown name falls back to the first speaker. If that fallback meets an empty
            // speakList, it throws, and the task posts an error.
            var voiceoverName = if (TextUtils.isEmpty(intentVoiceoverName)) {
                viewModel.narrateData!!.videoContent!!.speakList[0].speakName
            } else if (speakNames.contains(intentVoiceoverName)) {
                intentVoiceoverName
            } else {
                viewModel.narrateData!!.videoContent!!.speakList[0].speakName
            }

            viewModel.chooseRole(voiceoverName)
            viewModel.plotExplanationListLiveData.postSuccess(viewModel.narrateData!!)
        } catch (throwable: ResponseThrowable) {
            throwable.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1, throwable.errMsg)
        } catch (e: Exception) {
            e.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1, e.message)
        }
    }
}
