/*
 * Drives image redraw jobs: it builds request parameters from a draft, submits text-to-image or
 * image-to-image tasks, polls until a task finishes, downloads the finished image into the
 * external cache and reports progress through redrawResultLiveData. drawImage and partialRedrawing
 * hand work to RedrawFlow and RedrawTask on a background coroutine and pass in the view model
 * itself, so those helpers can call back into requestRedrawTask, loopRedrawResult and checkPoint.
 * Network calls are wrapped in disException. During polling, observers see loading states, then
 * either success with a local file path or an error.
 */
package com.syvavan.clip.module.ui.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import app.filetransfer.CompletionDownloadListener
import app.filetransfer.DownloadTask
import app.network.NetRequest
import app.video.editing.FetchMapCoroutine
import app.video.editing.FetchStringCoroutine
import app.video.editing.ParamsRequest
import app.video.editing.RedrawFlow
import app.video.editing.RedrawTask
import app.video.editing.SaveImageToAlbum
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.httpbean.CheckPointResp
import com.syvavan.clip.module.bean.httpbean.Txt2ImgResp
import com.syvavan.clip.module.bean.httpbean.Txt2ImgResultResp
import com.syvavan.libcore.mvvm.vm.BaseViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import R.EditorUtils

class NewRedrawViewModel : BaseViewModel() {

    val TAG = "NewRedrawViewModel"

    /**
     * loopRedrawResult posts loading, success and error states here, and partialRedrawing passes
     * the same object to launchIO, so both paths report through one stream.
     */
    val redrawResultLiveData = StateLiveData<String>()

    /**
     * 根据草稿生成请求参数 modelId，ratioId，type
     */
    fun createRequestMap(
        cartoonDraft: CartoonDraft,
        cartoonImgClip: CartoonImgClip
    ): HashMap<String, String> {
        // A key is added only when its value is non-empty, so the server's defaults apply to any
        // missing field.
        val map = HashMap<String, String>()
        val modelId = cartoonDraft.modelId
        val ratioId = cartoonDraft.ratioInfo?.ratioId.toString()
        val type = cartoonDraft.generateType.toString()
        cartoonImgClip.originalImage
        if (!modelId.isNullOrEmpty()) {
            map["modelId"] = modelId
        }
        if (!TextUtils.isEmpty(ratioId)) {
            map["ratioId"] = ratioId
        }
        if (!TextUtils.isEmpty(type)) {
            map["type"] = type
        }
        return map

    }


    fun drawImage(
        prompt: String,
        cartoonDraft: CartoonDraft,
        cartoonImgClip: CartoonImgClip,
        strength: String = ""
    ) {
        // The coroutine runs in viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) { RedrawFlow(this@NewRedrawViewModel, prompt, cartoonDraft, cartoonImgClip, strength).run() }
    }


    /**
     * 请求重绘任务，type 为 2 时为图生图
     */
    suspend fun requestRedrawTask(
        prompt: String?,
        modelId: String?,
        ratioId: String?,
        type: Int = 1,
        originImageUrl: String? = "",
        strength:String? = ""
    ): Txt2ImgResp {
        LogUtil.i(TAG, "prompt:$prompt modelId:$modelId ratioId:$ratioId")
        val map = HashMap<String, String?>()
        if (!TextUtils.isEmpty(prompt)) {
            map["prompt"] = prompt
        }
        if (!TextUtils.isEmpty(modelId)) {
            map["modelId"] = modelId
        }
        if (!TextUtils.isEmpty(ratioId)) {
            map["ratioId"] = ratioId
        }
        // Only type 2 sends a type key together with originImageUrl and strength; any other value
        // sends just prompt, modelId and ratioId.
        if (type == 2) {
            map["type"] = "2"
            if (!TextUtils.isEmpty(originImageUrl)) {
                map["originImageUrl"] = originImageUrl
            }
            if (!TextUtils.isEmpty(strength)) {
                map["strength"] = strength
            }
        }
        // The cast holds because TextUtils.isEmpty treats null as empty, so no null value was ever
        // put into the map.
        return disException { FetchMapCoroutine(map as HashMap<String, String>)() }
    }

    /**
     * 每 5 秒轮询一次重绘结果，拿到图片地址后下载到本地
     */
    suspend fun loopRedrawResult(taskId: String?, isPartialRedraw: Boolean = false) {
        LogUtil.i(TAG, "获取重绘结果")
        var imageUrl = ""
        redrawResultLiveData.postLoading("正在绘制中...")
        var count = 0
        // The loop ends only through a break. Each pass calls the server, waits 5 s, then checks
        // count before incrementing it, so the count check breaks on pass 17 (count 16 > 15),
        // giving at most 17 requests and about 85 s of waiting.
        val isLooping = true
        while (isLooping) {
            val data = if (!isPartialRedraw) {
                // A null taskId throws here, on either path.
                requestRedrawResult(taskId!!)
            } else {
                NetRequest.service.fetchFillTxt2ImgResult(taskId!!).data
            }
            // Status 2 stops polling with imageUrl still empty, which leads to the error below.
            if (data?.task?.status == 2) {
                break
            }
            if (data != null && data.task?.status == 1) {
                // A status of 1 without an image address also leaves imageUrl empty.
                imageUrl = data.task?.imageUrl ?: ""
                break
            }
            delay(5000L)
            if (count++ > 15) {
                break
            }
        }
        // An empty address covers three cases: failed status, timeout, or a missing address.
        if (TextUtils.isEmpty(imageUrl)) {
            redrawResultLiveData.postError(-1, "重绘失败")
            return
        }
        redrawResultLiveData.postLoading("绘制成功，正在下载中...")
        LogUtil.i(TAG, "下载图片")
        val urls = ArrayList<String>(1)
        urls.add(imageUrl)
        // Only one URL is downloaded, so the first file name is the whole result.
        val onDownloaded: (List<String>) -> Unit = { fileName ->
            LogUtil.i(TAG, "下载完成:" + fileName[0])
            redrawResultLiveData.postSuccess(fileName[0])
        }
        // 图片保存到外部缓存的 resource 目录下，文件名由图片地址生成
        val dir = "${Global.getExternalCacheDir()}resource"
        val paths = ArrayList<String>()
        for (url in urls) {
            // Hashing the URL gives the same URL the same local path on every run.
            val path = dir + "/" + EditorUtils.md5Hex(url) + ".png"
            File(path).exists()
            paths.add(path)
        }
        DownloadTask(5).startDownload(urls, paths, CompletionDownloadListener(onDownloaded, paths) {
            redrawResultLiveData.postError(-1, "下载失败")
        })
    }

    fun partialRedrawing(
        prompt: String,
        cartoonDraft: CartoonDraft,
        cartoonImgClip: CartoonImgClip,
        bitmap: Bitmap,
        currentImagePath: String
    ) {
        launchIO(
            redrawResultLiveData) {
            RedrawTask(
                this@NewRedrawViewModel,
                bitmap,
                currentImagePath,
                cartoonDraft,
                cartoonImgClip,
                prompt
            ).run()
        }
    }

    /**
     * Each call returns its own StateLiveData, so each save is observed separately.
     */
    fun saveImageToPhoto(sourceImagePath: String, context: Context): StateLiveData<Boolean> {
        val shareLiveData = StateLiveData<Boolean>()

        launchIO { SaveImageToAlbum(sourceImagePath, shareLiveData, context).saveImageToAlbum() }
        return shareLiveData
    }

    /**
     * Used only for normal redraws; partial redraws query NetRequest directly, without
     * disException.
     */
    private suspend fun requestRedrawResult(
        taskId: String
    ): Txt2ImgResultResp {
        return disException { FetchStringCoroutine(taskId)() }
    }

    /**
     * The point value is always "1"; only the type varies.
     */
    suspend fun checkPoint(type: String? = "1"): CheckPointResp {
        val map = HashMap<String, String?>()
        map["point"] = "1"
        map["type"] = type
        return disException { ParamsRequest(map as HashMap<String, String>)() }
    }

}
