/*
 * Runs a batch through FetchDownload, whose callbacks are this class's methods. Each completed
 * download adds its file path to a list, and when the whole batch completes that list goes to
 * onFinished. Progress and errors are only logged, so failed files are simply missing from the
 * list.
 */
package app.filetransfer

import com.syvavan.lib.download.FetchDownload
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error

class FetchDownloadTask(
    taskId: Long,
    onProgress: ((String) -> Unit)?,
    private val onFinished: ((ArrayList<String>) -> Unit)?
) {
    init {
        Global.getExternalCacheDir()
    }

    /**
     * Fixed at true, so every callback logs in every build.
     */
    private val debug = true

    private val tag = "DownloadTask_" + taskId

    /**
     * Grows over the whole batch and is handed to onFinished as this same list.
     */
    private val downloadedFiles = ArrayList<String>()


    val fetchDownload = FetchDownload(
        Global.getContext(),
        ::onProgressChanged,
        ::onDownloadCompleted,
        ::onDownloadError,
        ::onAllCompleted,
        ::onProgressText
    )

    fun onProgressChanged(download: Download, i: Int) {
        if (debug) LogUtil.i(tag, "开始下载：" + download.file + "  progress:" + i)
    }

    fun onProgressText(text: String) {
        if (debug) LogUtil.i(tag, "下载进度:" + text)
    }

    fun onDownloadCompleted(download: Download) {
        if (debug) LogUtil.i(tag, "下载完成：" + download.file)
        downloadedFiles.add(download.file)
    }

    fun onDownloadError(download: Download?, error: Error, s: String?) {
        if (debug) LogUtil.i(tag, "下载失败:" + download?.file + "  error:" + error)
    }

    /**
     * Passes the collected paths to onFinished, which may be null, in which case nothing is
     * called.
     */
    fun onAllCompleted() {
        if (debug) LogUtil.i(tag, "全部下载完成")
        onFinished?.invoke(downloadedFiles)
    }

}
