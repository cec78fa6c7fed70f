/*
 * Hides the edit screen's loading dialog by firing the view model's dismissDialog event, which
 * ShowLoadingDialogTask's showDialog opens.
 */
package app.video.editing

import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel

/**
 * 关闭加载对话框。
 *
 * @param viewModel 视频编辑实例
 */
class DismissLoadingDialogTask(private val viewModel: VideoEditingVModel) {
    /**
     * 執行這個任務。
     */
    suspend operator fun invoke() {
        viewModel.defUI.dismissDialog.call()
    }
}
