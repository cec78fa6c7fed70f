/*
 * Requests a narration rewrite for the given text and marks the current narration data with
 * synCloud. It then passes the returned task id to loadWorkInfo. Loading is posted first, and any
 * failure becomes an error with code -1.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.bean.httpbean.Txt2ImgResp
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable
import com.cynevel.lib.utils.LogUtil

class RewriteNarrationBlock(
    private val viewModel: VideoSecondRationViewModel,
    private val text: String,
) {
    suspend operator fun invoke() {
        try {
            viewModel.plotExplanationListLiveData.postLoading()
            LogUtil.i(viewModel.TAG, "真正开始重新生成文案")
            val txt2ImgResp: Txt2ImgResp = viewModel.synRequestRewrite(text)
            val narrateData: PlayRecreateEdit =
                viewModel.narrateData!!

            // This runs only after the rewrite request succeeds. A null narrateData fails after
            // the request was already sent.
            narrateData.synCloud = true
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
