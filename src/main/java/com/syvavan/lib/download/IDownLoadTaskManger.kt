/*
 * Contract for starting downloads from paired URL and path lists, reporting through a listener.
 */
package com.syvavan.lib.download

interface IDownLoadTaskManger {
    fun addDownloadTask(
        url: List<String>,
        path: List<String>,
        iDownloadListener: IDownloadListener
    )
}
