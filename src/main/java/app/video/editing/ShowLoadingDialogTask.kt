/*
 * Shows the edit screen's loading dialog by firing showDialog; DismissLoadingDialogTask or
 * ShowErrorAndDismissTask hides it.
 */
package app.video.editing

import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel

/**
 * 显示加载中对话框。
 *
 * @param viewModel 视频编辑实例
 */
class ShowLoadingDialogTask(private val viewModel: VideoEditingVModel) {
    /**
     * 執行這個任務。
     */
    suspend operator fun invoke() {
        viewModel.defUI.showDialog.call()
    }
}
