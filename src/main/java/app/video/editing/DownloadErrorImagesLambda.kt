/*
 * Picks one remote failPath from the given clips and downloads it into the external resource
 * cache. It then sets failPath on the draft's images to the downloaded file. Every path shown ends
 * by posting success true to liveData, including when there is nothing to fetch and when an
 * exception is caught. updateFailPaths is the result callback handed to
 * CompletionDownloadListener, together with the target paths.
 */
package app.video.editing

import app.filetransfer.CompletionDownloadListener
import app.filetransfer.DownloadTask
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import R.EditorUtils.md5Hex
import java.io.File

/**
 * 下载错误图片
 */
class DownloadErrorImagesLambda(
    private val urls: List<CartoonImgClip>?,
    private val liveData: StateLiveData<Boolean>,
    private val viewModel: VideoEditingVModel,
    private val draft: CartoonDraft
) {
    companion object {
        /**
         * Only results[0] is used, and it overwrites failPath on every draft image that has one,
         * not only the clip the URL came from. Empty results leave the draft unchanged, but
         * success is still posted.
         */
        fun updateFailPaths(
            viewModel: VideoEditingVModel, draft: CartoonDraft,
            liveData: StateLiveData<Boolean>, results: List<String>
        ) {
            LogUtil.i(viewModel.TAG, "错误图片下载成功")
            if (results.isNotEmpty()) {
                draft.imgList?.forEach {
                    if (it.failPath != null) it.failPath = results[0]
                }
            }
            liveData.postSuccess(true)
        }
    }

    suspend operator fun invoke() {
        try {
            // Takes the first non-empty failPath that is not on disk and is an http(s) URL.
            val url = urls?.filter {
                !it.failPath.isNullOrEmpty()
            }?.map {
                it.failPath!!
            }?.filterNot {
                File(it).exists() || !(it.startsWith("http://") || it.startsWith("https://"))
            }?.firstOrNull()

            if (url.isNullOrEmpty()) liveData.postSuccess(true)
            else {
                val downloadUrls = arrayListOf(url)
                val dir = Global.getExternalCacheDir() + "resource"
                val paths = ArrayList<String>()
                for (downloadUrl in downloadUrls) {
                    // The file name is the md5 hex of the URL plus .png, so the same URL always
                    // maps to the same file under resource.
                    val path = dir + "/" + md5Hex(downloadUrl) + ".png"
                    File(path).exists()
                    paths.add(path)
                }
                DownloadTask(5).startDownload(downloadUrls, paths, CompletionDownloadListener(
                    { results: List<String> -> updateFailPaths(viewModel, draft, liveData, results) }, paths,
                    { liveData.postSuccess(true) }
                ))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            liveData.postSuccess(true)
        }
    }
}
