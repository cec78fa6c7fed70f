/*
 * Downloads each url to the path at the same index and reports through DownloadStateListener;
 * lists of different sizes post an error and start no download.
 */
package app.video.editing

import app.filetransfer.DownloadTask
import com.cynevel.basekotlinui.livedata.StateLiveData

class DownloadFilesLambda(
    private val urls: List<String>,
    private val paths: List<String>,
    private val liveData: StateLiveData<Boolean>
) {
    suspend operator fun invoke() {
        if (urls.size != paths.size) {
            liveData.postError(-1, """资源异常""")
            return
        }
        DownloadTask(6).startDownload(urls, paths, DownloadStateListener(liveData))
    }
}
