/*
 * Requests a rewrite for the prompt and reports on resultLiveData, which synRequestRewrite also
 * receives. Success posts the response's taskId rather than text. A ResponseThrowable posts its
 * errMsg, and any other exception posts a fixed failure message; both use code -1.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.utils.LogUtil

internal class RewriteRequestTask(val viewModel: VideoSecondRationViewModel, val prompt: String?, val resultLiveData: StateLiveData<String>) {
    suspend fun run() {
        try {
            LogUtil.i(viewModel.TAG, "开始文案生成:$prompt")
            val txt2ImgResp = viewModel.synRequestRewrite(prompt,resultLiveData)
            resultLiveData.postSuccess(txt2ImgResp.taskId)
        } catch (e: ResponseThrowable) {
            e.printStackTrace()
            resultLiveData.postError(-1,e.errMsg)
        } catch (e: Exception) {
            e.printStackTrace()
            resultLiveData.postError(-1,"创建失败")
        }
    }
}
