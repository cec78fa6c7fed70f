/*
 * Reacts to export callbacks on the export screen. Progress updates the label and a stored
 * percentage, and a success at 100 percent saves the file to the gallery and then shows the
 * completion views. An error clears the progress UI and shows a toast, while start and failed
 * callbacks do nothing.
 */
package app.audio

import android.view.View
import R.ToastUtil
import app.export.CompileCallback
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.SecondVideoExportActivity
import com.cynevel.lib.utils.LogUtil

class VideoExportListener(private val activity: SecondVideoExportActivity) : CompileCallback {
    override fun onExportStarted(outputPath: String) {
    }

    override fun onExportProgress(progress: Int) {
        activity.viewBinding.tvProgress.text = "导出中 $progress%"
        activity.exportProgress = progress
    }

    override fun onExportSuccess(outputPath: String) {
        LogUtil.i(activity.TAG, "导出成功:" + activity.exportProgress + "  " + outputPath)
        // Success acts only when the last reported progress was exactly 100; otherwise the output
        // path is only logged.
        if (activity.exportProgress == 100) {
            activity.filePath = outputPath
            val videoDuration = NvsSteamManager.getInstance().duration
            activity.viewBinding.tvProgress.text = "保存相册中..."
            activity.viewModel.saveVideoToGallery(activity, outputPath, videoDuration) { showExportComplete(activity) }
            // Controls appear at once, while the completion views wait for the gallery save
            // callback.
            activity.playerFunction.showControls()
        }
    }

    override fun onExportFailed(errorCode: Int, errMsg: String) {
    }

    override fun onExportError(errMsg: String) {
        activity.viewBinding.tvProgress.text = ""
        activity.viewBinding.layoutExportDes.setVisibility(View.GONE)
        ToastUtil.showToast("导出失败:$errMsg", activity)
    }

    companion object {
        private fun showExportComplete(activity: SecondVideoExportActivity) {
                    activity.canPlay = true;
                    // Posting to the label's view queues the UI update on the main thread,
                    // whatever thread the save callback used.
                    activity.viewBinding.tvProgress.post { showExportCompleteUi(activity) };
        }


        fun showExportCompleteUi(activity: SecondVideoExportActivity) {
            activity.viewBinding.tvProgress.text = "导出成功";
            activity.viewBinding.tvDes.visibility = View.INVISIBLE;
            activity.viewBinding.layoutComplete.setVisibility(View.VISIBLE);
            activity.viewBinding.imageViewPlay.setVisibility(View.VISIBLE);
        }
    }
}
