/*
 * Drives the export progress UI on the full-screen preview screen from the streaming context's
 * compile callbacks: it writes the percentage into tvProgress while compiling, clears that text
 * and hides the export layout on failure, and on success logs the elapsed time, resets the compile
 * configurations and hands the output path to MediaScanHelper.
 */
package app.clip.glue

import R.Logger
import R.MediaScanHelper
import R.ToastUtil
import com.syvavan.clip.module.ui.act.FullScreenPreviewAct
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline

class ExportCompileCallback(private val activity: FullScreenPreviewAct) : NvsStreamingContext.CompileCallback {

    override fun onCompileFailed(nvsTimeline: NvsTimeline) {
        activity.mBinding.tvProgress.text = ""
        val layoutExportDes = activity.mBinding.layoutExportDes
        ViewUtils.setVisibility(layoutExportDes, "layoutExportDes", layoutExportDes, "<this>", 8)
        ToastUtil.showToast("生成失败:请检查手机存储空间",activity)
    }

    override fun onCompileFinished(nvsTimeline: NvsTimeline) {
        // The elapsed time is only meaningful if the activity sets compileStartTime before it
        // starts the compile.
        Logger.debug("onCompileFinished: 生成耗时： ${System.currentTimeMillis() - activity.compileStartTime}")
        activity.streamingContext.setCompileConfigurations(null)
        MediaScanHelper.scanFile(activity.compileVideoPath)
    }

    override fun onCompileProgress(nvsTimeline: NvsTimeline, i: Int) {
        // The percentage is shown as received, so 42 appears as "导出中 42%".
        activity.mBinding.tvProgress.text = "导出中 ${i}%"
    }
}
