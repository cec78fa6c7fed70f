/*
 * Starts download batches as numbered tasks. download suspends its caller until a continuation
 * listener resumes it on completion or error, and addDownloadTask starts a task without waiting.
 */
package app.filetransfer

import com.syvavan.lib.download.IDownLoadTaskManger
import com.syvavan.lib.download.IDownloadListener
import kotlin.coroutines.suspendCoroutine

object DownloadTaskManager : IDownLoadTaskManger {
    /**
     * Ids begin at 10 and grow by one per suspending download, e.g. 10, 11, 12; the lock below
     * keeps them unique across threads.
     */
    private var nextTaskId = 10

    suspend fun download(
        url: ArrayList<String>,
        path: ArrayList<String>,
        onProgress: ((String) -> Unit)?
    ) = suspendCoroutine<Unit> { continuation ->
        synchronized(this@DownloadTaskManager) {
            val downloadTask = DownloadTask(nextTaskId++)
            downloadTask.startDownload(
                url,
                path,
                ContinuationDownloadListener(
                    onProgress,
                    this@DownloadTaskManager,
                    continuation
                )
            )
        }
    }

    override fun addDownloadTask(
        url: List<String>,
        path: List<String>,
        iDownloadListener: IDownloadListener
    ) {
        // Every task started here uses index 6.
        DownloadTask(6).startDownload(url, path, iDownloadListener)
    }
}
