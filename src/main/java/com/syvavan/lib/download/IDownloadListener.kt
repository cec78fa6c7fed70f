/*
 * Callbacks for progress as total and progress counts, completion, and per-task errors.
 */
package com.syvavan.lib.download

interface IDownloadListener {
    fun progress(total: Int , progress: Int)
    fun completed()
    fun error(taskId: Int, e: Throwable?)
}
