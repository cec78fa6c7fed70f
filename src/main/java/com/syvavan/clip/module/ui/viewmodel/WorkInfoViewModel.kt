/*
 * Replaces the remote audio and image URLs in a cartoon draft with files under the app's cache
 * directory, then starts the loaders for the work list and for single drafts on IO coroutines.
 * createDownloadFile gathers the remote URLs and builds a local path for each, kept as two
 * parallel lists where index i of one belongs to index i of the other. downloadWorkInfo passes
 * both lists to DownloadTaskManager, then urlToLocal rewrites the draft's clip paths through a
 * URL-to-path map. When a URL's extension is missing or unusable, the file format comes from the
 * first bytes of a ranged HTTP request.
 */
package com.syvavan.clip.module.ui.viewmodel

import R.EditorUtils
import R.ScreenUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.filetransfer.DownloadTaskManager
import app.video.editing.LoadWorkDraft
import app.video.editing.LoadWorkInfoCoroutine
import app.video.editing.LoadWorkInfoCoroutine2
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonRatioInfo
import com.syvavan.clip.module.bean.httpbean.WorkInfo
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.lang.ref.WeakReference

/**
 * The only state held here is workInfoListLiveData and data; downloads and draft edits work on the
 * objects that callers pass in.
 */
open class WorkInfoViewModel : VideoEditingVModel() {

    override val TAG = "WorkInfoViewModel"
    /**
     * getWorkInfoList returns this same instance on every call, so observers keep one source
     * across reloads.
     */
    val workInfoListLiveData = StateLiveData<List<WorkInfo>>()

    /**
     * If the draft holds no remote URLs, no download starts and the draft is left as it was;
     * otherwise each progress value is posted to stateLiveData as loading, and paths are rewritten
     * only after the download call returns.
     */
    suspend fun downloadWorkInfo(cartoonDraft: CartoonDraft, stateLiveData: StateLiveData<CartoonDraft>) {
        val urlList = mutableListOf<String>()
        val pathList = mutableListOf<String>()
        createDownloadFile(cartoonDraft, urlList, pathList)
        if (urlList.isNotEmpty()) {
            DownloadTaskManager.download(ArrayList(urlList), ArrayList(pathList)) { progress ->
                stateLiveData.postLoading(progress)
            }
            urlToLocal(urlList, pathList, cartoonDraft)
        }
    }

    /**
     * Changes the clips in place: any clip whose path findFile rejects gets the path from
     * defaultPicPath(), so one placeholder stands in for every missing file.
     */
    fun fixImageData(imgList: List<CartoonImgClip>) {
        val path = defaultPicPath()
        imgList.forEach {
            if (!findFile(it.path)) {
                it.path = path
            }
        }

    }

    /**
     * Asks only for bytes 0..15 (16 bytes) and runs the call synchronously on the calling thread.
     * It returns null on a non-success status, on any exception, or when no known signature
     * matches. Each call builds a new OkHttpClient.
     */
    private fun getRemoteImageFormatByHeaderSync(url: String): String? {
        val request = Request.Builder()
                .url(url)
                .addHeader("Range", "bytes=0-15")
                .build()

        return try {
            val response = OkHttpClient().newCall(request).execute()
            if (!response.isSuccessful) {
                return null
            }
            // Detect the image format from the leading bytes of the file
            response.body?.bytes()?.let { bytes ->
                when {
                    bytes.startsWith("GIF87a") || bytes.startsWith("GIF89a") -> "gif"
                    bytes.startsWith(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)) -> "png"
                    bytes.startsWith(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte())) -> "jpg"
                    // The WEBP check reads bytes 8..11; if the body is shorter than 12 bytes,
                    // sliceArray throws, and the catch below turns that into null.
                    bytes.startsWith(byteArrayOf(0x52, 0x49, 0x46, 0x46)) &&
                            String(bytes.sliceArray(8..11)) == "WEBP" -> "webp"

                    else -> null
                }
            }
        } catch (e: Exception) {
            return null
        }
    }

    private fun isRemoteUrl(audioPathPath: String?): Boolean {
        return audioPathPath?.isNotEmpty() == true && (audioPathPath.startsWith("http://") || audioPathPath.startsWith("https://"))
    }

    /**
     * Writes pixel sizes back into ratioWidth and ratioHeight. A second call therefore uses those
     * pixel values as its base, not the original ratio.
     */
    fun setVideoResolution(cartoonDraft: CartoonDraft) {
        //根据视频比例换算宽度高度
        var width: Int = 1440
        var height: Int = 1080
        var widthPx = cartoonDraft.ratioWidth
        var heightPx = cartoonDraft.ratioHeight
        // Both values must be present and positive; for example ratioWidth 0 with ratioHeight 1080
        // falls through to ratioInfo, and with no ratioInfo the 1440x1080 default stays.
        if (widthPx != null && heightPx != null && widthPx > 0 && heightPx > 0) {
            width = widthPx
            height = heightPx
        } else {
            val ratioInfo: CartoonRatioInfo? = cartoonDraft.ratioInfo
            if (ratioInfo != null) {
                width = ratioInfo.width
                height = ratioInfo.height
            }
        }
        // The pair returned here is treated as dp and turned into pixels for the current screen
        // density before it is stored.
        val captionSize = EditorUtils.getCaptionSize(width, height)
        widthPx = ScreenUtil.dpToPx(Global.getContext(), captionSize.first.toFloat())
        heightPx = ScreenUtil.dpToPx(Global.getContext(), captionSize.second.toFloat())
        cartoonDraft.ratioWidth = widthPx
        cartoonDraft.ratioHeight = heightPx
        LogUtil.i(TAG, "setVideoResolution: ${cartoonDraft.ratioWidth} ${cartoonDraft.ratioHeight}")
    }

    /**
     * Compares byte by byte from index 0. A prefix longer than the array gives false, and an empty
     * prefix gives true.
     */
    fun ByteArray.startsWith(prefix: ByteArray): Boolean {
        if (this.size < prefix.size) return false
        for (i in prefix.indices) {
            if (this[i] != prefix[i]) return false
        }
        return true
    }

    /**
     * Encodes the text prefix as US-ASCII, so each character matches one byte.
     */
    fun ByteArray.startsWith(prefix: String): Boolean {
        return startsWith(prefix.toByteArray(Charsets.US_ASCII))
    }

    private fun createDownloadFile(allResources: List<String>, urlList: MutableList<String>, pathList: MutableList<String>, isFormat: Boolean = true) {
        // Creates the directory if it is missing, so that each path built below points into an
        // existing folder.
        val dir = "${Global.getContext().filesDir.path}/cache/worker/ai"
        val dirFile = File(dir)
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }
        // Only remote URLs go on; local paths and empty strings never enter urlList, so urlToLocal
        // leaves them unchanged.
        allResources.filter { it.isNotEmpty() == true && (isRemoteUrl(it)) }.forEach {
            val format = if (!isFormat) getRemoteImageFormatByHeaderSync(it) else it.substringAfterLast('.', "")
            if (format != null) {
                if (format.isNotEmpty() && format.length <= 10) { //格式长度
                    // The name is the URL's md5Hex plus, for a URL already in urlList, a timestamp
                    // and the current list size. For example, a repeat URL seen when the list
                    // holds 3 entries becomes "<md5><millis>_3.png". This gives repeats distinct
                    // paths and keeps the two lists the same length.
                    val file = "$dir/${EditorUtils.md5Hex(it)}${if (urlList.contains(it)) "${System.currentTimeMillis()}_${urlList.size}" else ""}.$format"
                    urlList.add(it)
                    pathList.add(file)
                } else {
                    val formatTwo = getRemoteImageFormatByHeaderSync(it)
                    if (formatTwo != null) {
                        val file = "$dir/${EditorUtils.md5Hex(it)}${if (urlList.contains(it)) "${System.currentTimeMillis()}_${urlList.size}" else ""}.$formatTwo"
                        urlList.add(it)
                        pathList.add(file)
                    } else {
                        LogUtil.e(TAG, "createDownloadFile: getRemoteImageFormatByHeaderSync is null for $it")
                    }
                }
            } else {
                LogUtil.e(TAG, "createDownloadFile: getRemoteImageFormatByHeaderSync is null for $it")
            }
        }
    }

    /**
     * Audio paths are added whenever they are non-null, and image paths whenever they are
     * non-empty, even if repeated. A failPath is added only if no earlier entry holds the same
     * string.
     */
    private fun createDownloadFile(cartoonDraft: CartoonDraft, urlList: MutableList<String>, pathList: MutableList<String>) {
        //生成下载列表
        val allResources: MutableList<String> = mutableListOf()
        //--------------------------下载部分的代码--------------------------------
        //1.音频
        cartoonDraft.audioList.forEach {
            val audioPath = it.path
            if (audioPath != null) {
                allResources.add(audioPath)
            }
        }
        cartoonDraft.imgList?.forEach {
            //2.1 视频素材
            val imgPath = it.path
            if (imgPath?.isNotEmpty() == true) {
                allResources.add(imgPath)
            }
            val failPath = it.failPath
            if (failPath?.isNotEmpty() == true && !allResources.contains(failPath)) {
                allResources.add(failPath)
            }
        }

        createDownloadFile(allResources, urlList, pathList)
    }

    private fun urlToLocal(urlList: MutableList<String>, pathList: List<String>, cartoonDraft: CartoonDraft) {
        // zip pairs by index. For a repeated URL, toMap keeps the last pair, so every clip sharing
        // that URL gets the last (suffixed) path.
        val map = urlList.zip(pathList).toMap()
        cartoonDraft.imgList?.forEach {
            if (it.path != null && map.containsKey(it.path)) {
                it.path = map[it.path]
            }
            if (it.failPath != null && map.containsKey(it.failPath)) {
                it.failPath = map[it.failPath]
            }
        }
        cartoonDraft.audioList.forEach {
            if (it.path != null && map.containsKey(it.path)) {
                it.path = map[it.path]
            }
        }
    }

    /**
     * The format comes only from the header probe. The result is null for a non-remote URL or an
     * unknown format; otherwise it is the local path passed to the download.
     */
    suspend fun downloadUrl(url: String): String? {
        val allResources = mutableListOf<String>(url)
        val urlList = mutableListOf<String>()
        val pathList = mutableListOf<String>()
        createDownloadFile(allResources, urlList, pathList, false)
        // Nothing to fetch (a local path, or no known format): a download of nothing would never end.
        if (pathList.isEmpty()) return null
        DownloadTaskManager.download(ArrayList(urlList), ArrayList(pathList)) { progress ->
            LogUtil.i(TAG, "downloadUrl progress: $progress")
        }
        return pathList[0]
    }

    /**
     * Returns right away, before the loader runs. Each call launches another loader on the IO
     * dispatcher against the same live data.
     */
    fun getWorkInfoList(): StateLiveData<List<WorkInfo>> {
        viewModelScope.launch(Dispatchers.IO) {
            LoadWorkInfoCoroutine(this@WorkInfoViewModel)()
        }
        return workInfoListLiveData
    }

    /**
     * Creates a fresh live data per call, so results for different taskIds never share an observer
     * target. It is returned before loading finishes.
     */
    fun loadWorkInfo(taskId: String): StateLiveData<CartoonDraft> {
        val workInfoLiveData = StateLiveData<CartoonDraft>()
        viewModelScope.launch(Dispatchers.IO) {
            LoadWorkDraft(taskId, workInfoLiveData).loadWorkDraft()
        }
        return workInfoLiveData
    }

    /**
     * The activity reaches the loader only through the weak reference, and errors and state for
     * the launch go through stateLiveData via launchIO.
     */
    fun loadWorkInfoTask(weakReference: WeakReference<FragmentActivity>, stateLiveData: StateLiveData<CartoonDraft>, taskId: String) {
        launchIO(stateLiveData) {
            LoadWorkInfoCoroutine2(stateLiveData, this@WorkInfoViewModel, taskId, weakReference).run()
        }
    }

    /**
     * Holds a JSON object whose result array lists work entries with fields such as taskId,
     * coverUrl, durations, status, ratioId and generateType.
     */
    val data =
        "{\"result\":[{\"durations\":31,\"coverUrl\":\"http://assets.example/admin/image/mix_default_img.png\",\"dateAt\":\"2024-12-05 13:44:02\",\"taskId\":\"c1fc153a-c060-44d5-8769-609a9b998414\",\"modelId\":0,\"status\":1,\"ratioId\":0,\"generateType\":3},{\"durations\":31,\"coverUrl\":\"https://media.example/ai-img/c60646a0-b2cb-11ef-88ce-bfb91dedc6b0.png\",\"dateAt\":\"2024-12-05 13:40:14\",\"taskId\":\"668e4600-b2cb-11ef-b498-d54f51c50351\",\"modelId\":901,\"status\":1,\"ratioId\":0,\"generateType\":1},{\"durations\":94,\"coverUrl\":\"http://assets.example/admin/image/mix_default_img.png\",\"dateAt\":\"2024-12-04 21:18:44\",\"taskId\":\"219d3056-e32d-4d74-b538-0e106a71cae9\",\"modelId\":0,\"status\":1,\"ratioId\":0,\"generateType\":3},{\"durations\":3,\"coverUrl\":\"https://media.example/ai-img/3b7cc070-b156-11ef-88ce-bfb91dedc6b0.png\",\"dateAt\":\"2024-12-03 17:08:47\",\"taskId\":\"34355930-b156-11ef-9369-29772ec11046\",\"modelId\":901,\"status\":1,\"ratioId\":0,\"generateType\":1},{\"durations\":736.42,\"coverUrl\":\"https://media.example/sd-text-image/97cfd540-b0a4-11ef-a2c5-359e68c8870a.jpeg\",\"dateAt\":\"2024-12-02 19:52:24\",\"taskId\":\"e572f990-b0a3-11ef-b333-3d6056405cc8\",\"modelId\":901,\"status\":1,\"ratioId\":0,\"generateType\":2},{\"durations\":61.25,\"coverUrl\":\"https://media.example/sd-text-image/008a9c20-b09e-11ef-a2c5-359e68c8870a.jpeg\",\"dateAt\":\"2024-12-02 19:09:42\",\"taskId\":\"ee6d0190-b09d-11ef-9570-c56e8465257c\",\"modelId\":901,\"status\":1,\"ratioId\":0,\"generateType\":2},{\"durations\":86,\"coverUrl\":\"\",\"dateAt\":\"2024-12-02 18:57:52\",\"taskId\":\"fbccb79a-bdcf-47ad-b94c-740d099c14e7\",\"modelId\":0,\"status\":1,\"ratioId\":0,\"generateType\":3},{\"durations\":1,\"coverUrl\":\"\",\"dateAt\":\"2024-12-02 18:55:05\",\"taskId\":\"f0e71040-71bc-4893-82bc-1a97d31d064b\",\"modelId\":0,\"status\":1,\"ratioId\":0,\"generateType\":3},{\"durations\":0,\"coverUrl\":\"https://media.example/sd-text-image/6a16eb30-b094-11ef-a2c5-359e68c8870a.jpeg\",\"dateAt\":\"2024-12-02 17:59:02\",\"taskId\":\"0ed34570-b094-11ef-9bb0-81fc00d217b1\",\"modelId\":901,\"status\":1,\"ratioId\":0,\"generateType\":2},{\"durations\":1,\"coverUrl\":\"\",\"dateAt\":\"2024-12-02 15:18:05\",\"taskId\":\"6dce5d70-87a6-474a-81f6-25d56ef92fbe\",\"modelId\":0,\"status\":1,\"ratioId\":0,\"generateType\":3},{\"durations\":86,\"coverUrl\":\"\",\"dateAt\":\"2024-12-02 14:20:35\",\"taskId\":\"35780949-095f-46f6-93c0-d7417c0ef4d2\",\"modelId\":0,\"status\":1,\"ratioId\":0,\"generateType\":3},{\"durations\":1,\"coverUrl\":\"\",\"dateAt\":\"2024-12-01 22:23:15\",\"taskId\":\"6661198f-6f0d-44d6-9d0f-0921eeceaa06\",\"modelId\":0,\"status\":1,\"ratioId\":2,\"generateType\":3},{\"durations\":86,\"coverUrl\":\"\",\"dateAt\":\"2024-12-01 22:18:47\",\"taskId\":\"6c403806-bf5f-451c-a380-d1f8606e84cc\",\"modelId\":0,\"status\":1,\"ratioId\":0,\"generateType\":3},{\"durations\":71,\"coverUrl\":\"\",\"dateAt\":\"2024-12-01 13:43:30\",\"taskId\":\"29cd6406-ed3a-47a3-ba1f-598efb3d8b20\",\"modelId\":0,\"status\":1,\"ratioId\":0,\"generateType\":3},{\"durations\":89,\"coverUrl\":\"https://media.example/ai-img/a0957f20-ad22-11ef-88ce-bfb91dedc6b0.png\",\"dateAt\":\"2024-12-06 08:47:56\",\"taskId\":\"6823ba80-ad22-11ef-8d03-c3326f7a2af1\",\"modelId\":901,\"status\":1,\"ratioId\":0,\"generateType\":1}]}"

}
