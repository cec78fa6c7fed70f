/*
 * Shows the exception's message as a toast, or a fixed fallback message when that message is null,
 * then hides the loading dialog.
 */
package app.video.editing

import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import R.ToastUtil

/**
 * 显示错误提示并关闭加载对话框。
 *
 * @param error 应用异常
 * @param viewModel 视频编辑实例
 */
class ShowErrorAndDismissTask(
    private val error: Exception,
    private val viewModel: VideoEditingVModel
) {
    /**
     * 執行這個任務。
     */
    suspend operator fun invoke() {
        ToastUtil.showToast(error.message ?: "获取数据失败，请稍后重试")
        viewModel.defUI.dismissDialog.call()
    }
}
