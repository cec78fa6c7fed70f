/*
 * Adapts the download listener to two optional callbacks: completion passes back the file list
 * given at construction, errors pass on the throwable, and progress is ignored.
 */
package app.filetransfer

import com.syvavan.lib.download.IDownloadListener

class CompletionDownloadListener (
    private val onComplete: ((ArrayList<String>) -> Unit)?,
    private val files: ArrayList<String>,
    private val onError: ((Throwable?) -> Unit)? = null
) : IDownloadListener {
    override fun progress(fileTotalByte: Int, currentByte: Int) {}

    override fun completed() {
        onComplete?.invoke(files)
    }

    override fun error(errCode: Int, e: Throwable?) {
        onError?.invoke(e)
    }
}
