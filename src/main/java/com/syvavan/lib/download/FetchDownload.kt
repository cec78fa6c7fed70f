/*
 * Wraps a Fetch instance to download files as one group and passes the group's events to the
 * constructor callbacks. The init block builds the instance with a concurrency limit and adds a
 * listener that ignores downloads outside groupId. Both download overloads tag each Request with
 * that id before enqueueing. Each completion triggers a group query that reports overall
 * percentage through onUiProgress and calls onAllComplete once every download in the group is
 * completed. release drops the group and closes the instance, so it must be the last call.
 */
package com.syvavan.lib.download

import android.content.Context
import android.util.Log
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status
import java.text.DecimalFormat
import java.util.UUID

/**
 *    desc   : 文件下载封装类
 */
class FetchDownload(
    context: Context,
    private val onProgress: (Download, Int) -> Unit,
    private val onComplete: (Download) -> Unit,
    private val onError: (Download?, Error, String?) -> Unit,
    private val onAllComplete: () -> Unit,
    private val onUiProgress: (String) -> Unit
) {

    /**
     * Random tag for this object; the listener filter, the completion query and release all act
     * only on downloads carrying this value.
     */
    private val groupId: Int = UUID.randomUUID().hashCode()
    private val fetch: Fetch

    init {
        // 动态调整并发数
        val cpuCount = Runtime.getRuntime().availableProcessors().takeIf { it > 0 } ?: 6
        val fetchConfiguration = FetchConfiguration.Builder(context)
            .setDownloadConcurrentLimit(cpuCount) // 设置并发数
            .build()
        fetch = Fetch.getInstance(fetchConfiguration)
        fetch.addListener(object : AbstractFetchListener() {
            override fun onCompleted(download: Download) {
                // onComplete is called first, then the group is recounted so overall progress and
                // the all-done check follow each finished file.
                if (download.group == groupId) {
                    onComplete(download)
                    checkIfGroupDownloadCompleted(groupId)
                }
            }

            override fun onError(download: Download, error: Error, throwable: Throwable?) {
                if (download.group == groupId) {
                    onError(download, error, throwable?.message)
                }
            }

            override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
                if (download.group == groupId) {
                    onProgress(download, download.progress)
                }
            }
        })
    }

    // 下载多个文件
    fun download(urlList: List<String>, pathList: List<String>) {
        // Checked before any request is built, so a mismatch enqueues nothing; URLs and paths pair
        // by index.
        if (urlList.size != pathList.size) {
            throw IllegalArgumentException("URL 列表和路径列表的大小必须相同")
        }

        val requests = mutableListOf<Request>()
        for (i in urlList.indices) {
            val url = urlList[i]
            val path = pathList[i]
            val request = Request(url, path).apply {
                groupId = this@FetchDownload.groupId
            }
            requests.add(request)
        }
        // Enqueue failures come with no Download object, hence null is passed to onError with a
        // fixed message.
        fetch.enqueue(requests) { updatedRequests ->
            updatedRequests.forEach { (request, error) ->
                if (error != Error.NONE) {
                    onError(null, error, "下载出错")
                }
            }
        }
    }

    fun download(url: String, path: String) {
        val requests = mutableListOf<Request>()
        val request = Request(url, path)
        request.groupId = groupId
        requests.add(request)
        fetch.enqueue(requests) { updatedRequests ->
            updatedRequests.forEach { (request, error) ->
                if (error != Error.NONE) {
                    onError(null, error, "下载出错")
                }
            }
        }
    }

    fun release() {
        fetch.removeGroup(groupId)
        fetch.close()
    }

    private fun checkIfGroupDownloadCompleted(groupId: Int) {
        fetch.getDownloadsInGroup(groupId) { downloads ->
            val totalDownloads = downloads.size
            val completedDownloads = downloads.count { it.status == Status.COMPLETED }
            Log.d("FetchDownload", "totalDownloads:${totalDownloads}")
            Log.d("FetchDownload", "completedDownloads:${completedDownloads}")
            // Completed over total, truncated to an Int: 1 of 3 completed gives 33.33, then 33,
            // which the format turns into "33".
            val progressPercentage = (completedDownloads.toDouble() / totalDownloads * 100).toInt()
            val decimalFormat = DecimalFormat("#.####")
            val formattedProgress = decimalFormat.format(progressPercentage)
            Log.d("FetchDownload", "Progress:${formattedProgress}%")
            onUiProgress.invoke(formattedProgress)
            // Equal counts mean every download in the group has status COMPLETED.
            if (totalDownloads == completedDownloads) {
                onAllComplete()
            }
        }
    }
}
