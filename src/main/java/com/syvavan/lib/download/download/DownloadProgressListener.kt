/*
 * Callbacks keyed by the task id, one per stage: waiting to start, progress as a count out of max,
 * finished, or failed with its cause.
 */
package com.syvavan.lib.download.download

/** Hears how each download that DownloadManager.addDownload started goes, by the id it returned. */
interface DownloadProgressListener {
    fun pending(taskId: Int)
    fun progress(taskId: Int, progress: Int, max: Int)
    fun completed(taskId: Int)
    fun error(taskId: Int, e: Throwable)
}
