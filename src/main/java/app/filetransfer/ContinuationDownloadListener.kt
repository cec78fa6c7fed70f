/*
 * Bridges download listener callbacks to a suspended coroutine. Progress becomes a percentage
 * string for the optional callback, completion resumes the coroutine normally, and the first error
 * resumes it with that exception.
 */
package app.filetransfer

import com.syvavan.lib.download.IDownloadListener
import com.cynevel.lib.utils.LogUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ContinuationDownloadListener(
    private val onProgress: ((String) -> Unit)?,
    private val manager: DownloadTaskManager,
    private val continuation: Continuation<Unit>
) : IDownloadListener {
    private val errorResumed = AtomicBoolean(false)

    override fun progress(fileTotalByte: Int, currentByte: Int) {
        // Whole percent, e.g. 512 of 2048 bytes gives "25"; float division means a zero total does
        // not throw.
        onProgress?.invoke((currentByte.toFloat() / fileTotalByte * 100).toInt().toString())
    }

    override fun completed() {
        LogUtil.i("DownLoadManager2", "下载完成")
        continuation.resume(Unit)
    }

    override fun error(errCode: Int, e: Throwable?) {
        // Only the first error gets past this flag, since resuming the same continuation twice
        // would throw.
        if (!errorResumed.compareAndSet(false, true)) return
        continuation.resumeWithException(e!!)
        // After resuming, the exception is delivered only through the continuation.
    }
}
