/*
 * Fetches the clip configuration, posts its background list to the view model, then downloads each
 * background image into the external cache resource directory. Each file is named by the MD5 hex
 * of its URL. When downloads finish, each background's path is filled in by index.
 */
package app.video.editing

import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import app.network.NetRequest
import app.filetransfer.CompletionDownloadListener
import app.filetransfer.DownloadTask
import R.EditorUtils
import java.io.File

/**
 * 获取背景配置并下载背景图片资源。
 *
 * @param viewModel 视频编辑实例
 */
class DownloadBackgroundImagesTask(private val viewModel: VideoEditingVModel) {
    /**
     * 執行這個任務。
     */
    suspend operator fun invoke() {
        // If the response has no data or no list, bgList!! throws and the catch below posts the
        // error state.
        try {
            //獲取一下资源
            val videoConfigBaseModel = NetRequest.service.fetchClipConfig()
            //加載OtherMaterialInfo
            val otherMaterialInfo = videoConfigBaseModel.data
            //加載bgList
            val bgList = otherMaterialInfo?.bgList
            //发送背景列表
            viewModel.videoConfigStateLiveData.postSuccess(bgList!!)
            //加載url資源列表。
            val urlList = bgList.map { it.url }
            //getExternalCacheDir + resource
            val resourceDirPath = Global.getExternalCacheDir().toString() + "resource"
            //本地文件路径列表。
            val localFilePaths = urlList.map {
                "$resourceDirPath/${EditorUtils.md5Hex(it)}.png"
            }
            val willDownloadLocalFilePaths = localFilePaths.map {
                File(it).exists()
                //本地文件路径列表。
                it
            }
            // The URLs and paths are parallel lists, so the URL at index i is saved to path i. For
            // example, the third background gets getFilePaths[2]. Paths are set on objects that
            // were already posted.
            DownloadTask(5).startDownload(
                urlList,
                willDownloadLocalFilePaths,
                CompletionDownloadListener(
                    { getFilePaths ->
                        LogUtil.i(
                            viewModel.TAG, "下载完成：$getFilePaths"
                        )
                        //赋值下其canvasStyle的src路徑數據。
                        bgList.forEachIndexed { index, canvasStyle ->
                            canvasStyle.path = getFilePaths[index]
                        }
                    }, ArrayList(willDownloadLocalFilePaths)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // If the failure comes after postSuccess, observers see the success followed by this
            // error.
            viewModel.videoConfigStateLiveData.postError(-1, "获取配置失败")
        }
    }

}
