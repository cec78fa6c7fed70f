/*
 * Drives the export screen from compile callbacks. Progress updates the label, success records the
 * output path and saves the video to the gallery, and an error clears the progress and shows a
 * toast. Gallery saving ends in onSaveComplete, which sets isDataReady before posting the final
 * success UI.
 */
package app.clip.glue

import android.view.View
import R.ToastUtil
import app.export.CompileCallback
import com.syvavan.clip.module.ui.act.VideoExportActivity
import com.cynevel.lib.utils.LogUtil

/**
 * 视频导出监听器
 * 负责视频导出编译各阶段回调处理
 */
class VideoExportListener(private val activity: VideoExportActivity) : CompileCallback {
    override fun onExportProgress(progress: Int) {
        activity.viewBinding.tvProgress.text = "导出中 $progress%"
    }

    /**
     * Nothing happens here; results are handled in onExportSuccess.
     */
    override fun onExportStarted(outputPath: String) {
    }

    override fun onExportSuccess(outputPath: String) {
        // The timeline duration is divided by 1000 before it is passed on as durationSec, so
        // 8,000,000 becomes 8,000.
        val durationSec = activity.timeline!!.duration / 1000
        activity.mCompileVideoPath = outputPath
        activity.viewBinding.tvProgress.text = "保存相册中..."
        // 写入相册
        activity.exportViewModel.saveVideoToGallery(activity, outputPath, durationSec) {
            onSaveComplete(activity)
        }
    }

    companion object {
        fun onSaveComplete(activity: VideoExportActivity) {
            // 标记数据就绪
            activity.isDataReady = true
            // Posting to the view runs the UI change on the main thread, whichever thread invoked
            // the save callback.
            activity.viewBinding.tvProgress.post {
                showExportSuccessUi(activity)
            }
        }

        fun showExportSuccessUi(activity: VideoExportActivity) {
            activity.viewBinding.tvDes.visibility = View.GONE
            activity.viewBinding.tvProgress.text = "导出成功"
            activity.viewBinding.layoutComplete.visibility = View.VISIBLE
            activity.viewBinding.imageViewPlay.visibility = View.VISIBLE
        }

    }

    override fun onExportError(errMsg: String) {
        activity.viewBinding.tvProgress.text = ""
        activity.viewBinding.layoutExportDes.visibility = View.GONE
        ToastUtil.showToast("导出失败:$errMsg", activity)
    }

    override fun onExportFailed(code: Int, reason: String) {
        // This only logs the code, the reason and the available storage; no UI is changed.
        LogUtil.i(activity.TAG, "onCompileHardwareError: code:$code --${reason}内存空间:${VideoExportActivity.getAvailableStorage()}")
    }
}
