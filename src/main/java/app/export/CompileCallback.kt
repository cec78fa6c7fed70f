/*
 * Export listener fed the target path at start, progress values, the finished path, an engine
 * failure with its code, or a plain error text.
 */
package app.export

/** What [CompileHandler] reports of one export: its start, progress (0..100), file, or failure. */
interface CompileCallback {
    fun onExportStarted(outputPath: String)
    fun onExportProgress(progress: Int)
    fun onExportSuccess(outputPath: String)

    /** The hardware encoder failed (code and description from the engine). */
    fun onExportFailed(errorCode: Int, errMsg: String)
    fun onExportError(errMsg: String)
}
