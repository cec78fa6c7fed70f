/*
 * Runs one redraw request and reports each stage through the view model's redraw live data. It
 * checks points first and maps a refusal to an error. It then requests a redraw task built from
 * the draft's model, ratio and generate type plus both images, and hands the returned task id to
 * loopRedrawResult. Thrown errors and normal completion end with a complete post after 100 ms.
 */
package app.video.editing

import android.text.TextUtils
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.ui.viewmodel.NewRedrawViewModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable
import com.cynevel.lib.utils.LogUtil
import kotlinx.coroutines.delay

class RedrawFlow(
    private val viewModel: NewRedrawViewModel,
    private val title: String,
    private val draft: CartoonDraft,
    private val clip: CartoonImgClip,
    private val originalImage: String
) {

    suspend fun run() {
        try {
            viewModel.redrawResultLiveData.postLoading()
            viewModel.redrawResultLiveData.postLoading("申请重绘任务中...")

            LogUtil.i(viewModel.TAG, "检查积分")
            val checkPoint = viewModel.checkPoint()
            val contentTip = "重绘失败"
            // A null point-check result counts as a generic failure with code -1.
            if (checkPoint == null) {
                viewModel.redrawResultLiveData.postError(-1, contentTip)
                return
            }
            if (!checkPoint.canGen) {
                // canGenType 1 and 2 get code -2 with a specific message; any other type falls
                // back to -1.
                when (checkPoint.canGenType) {
                    1 -> {
                        viewModel.redrawResultLiveData.postError(-2, "未开通会员")
                    }
                    2 -> {
                        viewModel.redrawResultLiveData.postError(-2, "积分不足")
                    }
                    else -> {
                        viewModel.redrawResultLiveData.postError(-1, contentTip)
                    }
                }
                return
            }

            LogUtil.i(viewModel.TAG, "申请重绘任务")
            val modelId = draft.modelId
            val ratioInfo = draft.ratioInfo
            // With no ratio info this gives the string "null", since toString is called on a
            // nullable value.
            val ratioId = ratioInfo?.ratioId.toString()
            val generateType = draft.generateType
            // A missing clip image is sent as an empty string.
            val txtResp = viewModel.requestRedrawTask(title, modelId, ratioId, generateType, clip.originalImage ?: "", originalImage)

            val taskId = txtResp?.taskId

            // isEmpty covers both a null response and an empty id, so the !! below cannot fail.
            if (TextUtils.isEmpty(taskId)) {
                viewModel.redrawResultLiveData.postError(-1, contentTip)
                return
            }
            viewModel.loopRedrawResult(taskId!!)
        } catch (throwable: ResponseThrowable) {
            throwable.printStackTrace()
            viewModel.redrawResultLiveData.postError(-1, throwable.errMsg ?: "重绘失败")
        } catch (e: Exception) {
            e.printStackTrace()
            viewModel.redrawResultLiveData.postError(-1, e.message ?: "重绘失败")
        }

        // Reached only after the try finishes or a catch runs; the early returns above leave run
        // before this complete post.
        delay(100)
        viewModel.redrawResultLiveData.postComplete()
    }
}
