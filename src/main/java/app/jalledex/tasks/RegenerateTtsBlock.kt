/*
 * Regenerates the narration audio. It posts loading to plotExplanationListLiveData, then copies
 * each caption's current subtitle text back into its plot child. It then requests TTS for the
 * given text and passes the returned task id to loadWorkInfo. Any failure is posted as an error
 * with code -1 instead of being thrown.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.bean.PlotExplanation
import com.syvavan.clip.module.bean.httpbean.Txt2ImgResp
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable
import com.cynevel.lib.utils.LogUtil

class RegenerateTtsBlock(
    private val viewModel: VideoSecondRationViewModel,
    private val text: String,
) {
    suspend operator fun invoke() {
        try {
            viewModel.plotExplanationListLiveData.postLoading()
            // A null narrateData or plotExplanation throws before any caption is touched, after
            // loading has already been posted.
            val narrateData: PlayRecreateEdit =
                viewModel.narrateData!!
            val plotExplanation: List<PlotExplanation> = narrateData.plotExplanation!!
            // 把需要更新对应的文案内容也一起更新
            plotExplanation
                .filter { it.type == 0 }
                .map { discussContent -> discussContent.plotChild }
                .forEach { content ->
                    if (content != null) {
                        val captionData = content.captionData
                        if (captionData != null) {
                            // Body captions update textRewrite and other captions update text, and
                            // a missing srt or srt text writes an empty string.
                            if (captionData.isBody) {
                                content.textRewrite = captionData.srt?.text ?: ""
                            } else {
                                content.text = captionData.srt?.text ?: ""
                            }
                        }
                    }
                }

            LogUtil.i(viewModel.TAG, "真正开始重新生成配音")
            // Captions are synced before this call, so if synthesis fails the plot children keep
            // the copied text.
            val txt2ImgResp: Txt2ImgResp = viewModel.snyCreateTTS(text)
            viewModel.loadWorkInfo(txt2ImgResp.taskId)
        } catch (e: ResponseThrowable) {
            e.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1, e.errMsg)
        } catch (e: Exception) {
            e.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1, e.message)
        }
    }
}
