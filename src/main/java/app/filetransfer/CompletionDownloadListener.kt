package app.filetransfer

import com.syvavan.lib.download.IDownloadListener

class CompletionDownloadListener (
    private val onComplete: ((ArrayList<String>) -> Unit)?,
    private val files: ArrayList<String>
) : IDownloadListener {
    override fun progress(fileTotalByte: Int, currentByte: Int) {}

    /**
     * Hands back the same list given at construction.
     */
    override fun completed() {
        onComplete?.invoke(files)
    }

    override fun error(errCode: Int, e: Throwable?) {
        // Rethrows into the caller of error; a null e throws NullPointerException instead.
        throw e!!
    }
}
