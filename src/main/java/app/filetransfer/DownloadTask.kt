/*
 * Groups a batch of downloads on the shared download manager. Creating a task registers a listener
 * wrapping it with the manager, so construction must come before startDownload. startDownload
 * checks the network, stores the caller's listener and queues each url to the path at the same
 * index. It records the manager's id for each url, and urls accumulate across calls on the same
 * task.
 */
package app.filetransfer

import com.syvavan.lib.download.IDownloadListener
import com.syvavan.lib.download.download.DownloadManager
import com.cynevel.lib.Global
import com.cynevel.lib.module.net.NetManager
import com.cynevel.lib.utils.LogUtil

class DownloadTask(@JvmField val taskIndex: Int) {

    /**
     * Set only by startDownload; reading it before the first start throws.
     */
    lateinit var listener: IDownloadListener
    @JvmField
    val debug = LogUtil.sIsDebug

    @JvmField
    var finished: Boolean = false
    @JvmField
    val urls = ArrayList<String>()

    @JvmField
    val paths = ArrayList<String>()
    @JvmField
    val taskUrls = hashMapOf<Int, String>()


    init {
        // Each new task becomes the manager's listener: the downloads it adds report to it.
        DownloadManager.getInstance().setDownloadListener(DownloadTaskListener(this))
    }

    fun startDownload(
        url: List<String>,
        path: List<String>,
        iDownloadListener: IDownloadListener
    ) {
        // Throws before touching any state, so when offline the fields keep their previous values
        // and nothing is queued.
        if (!NetManager.getInstance(Global.getContext()).isAvailable(Global.getContext(), true)) {
            throw IllegalStateException("网络不可用")
        }

        // Locks on the class, so starts from every instance are serialized, not just those on this
        // task.
        synchronized(DownloadTask::class) {
            finished = false
            LogUtil.i("DownloadTask", " $taskIndex 开始下载 url:$url path:$path")
            listener = iDownloadListener
            urls.addAll(url)
            (0 until url.size).forEach {
                LogUtil.i("DownloadTask", "i:" + it)
                val addDownloadTask =
                    DownloadManager.getInstance().addDownload(Global.getContext(), url[it], path[it])
                taskUrls[addDownloadTask] = url[it]

                if (debug) {
                    LogUtil.i("DownloadTask", "$taskIndex  addDownloadTask taskId:$addDownloadTask  url:" + url[it] + " path:" + path[it])
                }
            }
        }
    }

}
