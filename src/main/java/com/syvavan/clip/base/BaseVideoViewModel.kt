/*
 * Provides shared view-model support for caching downloaded media and storing video drafts.
 * Downloads go under the external cache's "worker/ai/" folder, named by the MD5 of each URL.
 * Drafts live in WorksInfoEntity rows reached through CartoonDraftRepository's DAO. When the plot
 * JSON exceeds maxMemory characters, saveVideoDataToLocal writes it to TextCache and nulls the
 * column, and getWorkInfo reads it back when the column is null. A white placeholder image is
 * created on demand.
 */
package com.syvavan.clip.base

import R.EditorUtils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.libcore.mvvm.vm.BaseViewModel
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil

import app.filetransfer.DownloadTaskManager
import app.filetransfer.TextCache
import app.repository.CartoonDraftRepository
import app.subtitle.entity.WorksInfoEntity

import java.io.File
import java.io.FileOutputStream

open class BaseVideoViewModel : BaseViewModel() {

    /**
     * A character count for the serialized plot JSON, not a byte size; longer JSON is stored
     * through TextCache instead of the row.
     */
    val maxMemory: Int = 600_000

    /**
     * 下载图片
     * @param url 图片网络地址
     * @param downloadProgressListener 图片下载进度监听
     * @return 返回本地图片路径
     */
    suspend fun downloadImage(
        url: String,
        downloadProgressListener: ((String) -> Unit)? = null
    ): String {
        // 1. 定义单张图片的下载任务：URL和本地路径
        val videoUrl = url // 图片的真实网络地址

        // The name depends only on the URL, so downloading the same URL again targets the same
        // file.
        val videoPath: String =
            Global.getExternalCacheDir() + "worker/ai/" + EditorUtils.md5Hex(videoUrl) + ".png"
        // 2. 调用下载管理器执行下载
        DownloadTaskManager
            .download(arrayListOf(url), arrayListOf(videoPath), downloadProgressListener);
        LogUtil.i("BaseVideoViewModel", "下载图片完成")
        // The path is returned as computed; nothing here checks that the file exists.
        return videoPath
    }

    /**
     * 下载图片列表
     * @param urls 下载文件网络地址列表
     * @param downloadProgressListener 下载进度监听
     * @return 返回本地文件路径列表
     */
    suspend fun downloadFile(
        taskId: String,
        urls: List<String>,
        downloadProgressListener: ((String) -> Unit)? = null
    ): List<String> {

        // For [a, b, a] only a is a duplicate, so the paths become md5(a)_time_0, md5(b) and
        // md5(a)_time_2; unlike downloadImage, these paths get no extension.
        val groupedByValue = urls.groupBy { it }

        val duplicates = groupedByValue.filter {
            it.value.size > 1
        }

        val duplicateKeys = duplicates.keys.toList()

        val downloadDir = Global.getExternalCacheDir() + "worker/ai/" + taskId + "/"

        val deviceUrl = mutableListOf<String>()

        urls.forEachIndexed { index, s ->
            var deviceName: String = downloadDir + EditorUtils.md5Hex(s);
            // A URL that appears more than once gets a millisecond timestamp and its position appended, so its
            // copies do not share a plain MD5 name. The returned paths stay in the same order as
            // urls, one per entry.
            if (duplicateKeys.contains(s)) {
                deviceName = deviceName + "_" + System.currentTimeMillis() + "_" + index
            }
            deviceUrl.add(deviceName)
        }

        // Each URL is paired with the path at the same index.
        DownloadTaskManager.download(ArrayList(urls), ArrayList(deviceUrl), downloadProgressListener)
        return deviceUrl
    }

    fun downloadFile(url: String){

    }

    suspend fun getWorkInfo(taskId:String):WorksInfoEntity?{
        val worksInfoEntity = CartoonDraftRepository.getInstance(
        ).database.cacheDao().findByTaskId(taskId);
        // A missing row returns null; a row whose info was spilled gets it back from TextCache
        // under the same taskId.
        if(worksInfoEntity?.info == null) {
            worksInfoEntity?.info = TextCache.readText(taskId)
        }
        return worksInfoEntity;
    }

    /**
     * Deletes only plain files directly inside the task folder; subfolders and the folder itself
     * remain, and a missing folder is a no-op.
     */
    fun deleteFile(taskId: String){
        val deviceName: String = Global.getExternalCacheDir() + "worker/ai/" + taskId + "/" ;
        val file = File(deviceName)
        if(!file.exists() || !file.isDirectory){
            return
        }
        file.listFiles()?.let {
            it.forEach {
                if(it.isFile){
                    it.delete()
                }
            }
        }
    }

    /**
     * A 1080x1920 white image, created once and reused on later calls.
     */
    fun defaultPicPath():String{
        var bgFile = "${Global.getExternalCacheDir()}/video_bg.jpg"
        if(!findFile(bgFile)) {
                saveBlankImageInternal(Global.getContext(), 1080, 1920, bgFile)
        }
        return bgFile
    }

    fun findFile(path:String?):Boolean{
        path?.let {
            val file = File(it)
            // True for any existing path, including a directory; a null path gives false.
            if(!file.exists()){
                return false
            }
            return true
        }
        return false
    }


    // One transaction: the row is read and written back whole, so a save running beside it (the work's
    // effects config) would otherwise be overwritten with what was read.
    suspend fun saveVideoDataToLocal(
        taskId: String,
        cartoonDraft: CartoonDraft,
        data: MutableList<PlotData>? = null,
        config: JalleDexConfig? = null
    ) = CartoonDraftRepository.getInstance().database.runInTransaction(Runnable {
        LogUtil.i("BaseVideoViewModel", "saveVideoDataToLocal coverPath = " + cartoonDraft.coverPath)
        val worksInfo: WorksInfoEntity? = CartoonDraftRepository.getInstance()
            .database.cacheDao().findByTaskId(taskId)
        // New row: stores the draft with its taskId set, plus any data and config, then copies
        // worksId back into the draft.
        if(worksInfo == null){
            val info = WorksInfoEntity(taskId)
            cartoonDraft.taskId = taskId
            info.original = GsonUtil.toJson(cartoonDraft)
            data?.let {
                info.info = GsonUtil.toJson(data)
                // For example, 700,000 characters of plot JSON go to TextCache and the column is
                // left null.
                if(info.info!!.length > maxMemory){
                    TextCache.writeText(taskId, info.info!!)
                    info.info = null
                }
            }
            config?.let {
                info.config = GsonUtil.toJson(it)
            }
            CartoonDraftRepository.getInstance().database.cacheDao().insertDraft(info)
            cartoonDraft.localId = info.worksId
            return@Runnable
        }
        // Existing row: merges config, replaces info only when data is given, and always rewrites
        // original.
        cartoonDraft.localId = worksInfo.worksId
        disWorkInfoConfig(config, worksInfo)

        data?.let {
            worksInfo.info = GsonUtil.toJson(data)
            if (worksInfo.info!!.length > maxMemory) {
                TextCache.writeText(taskId, worksInfo.info!!)
                worksInfo.info = null
            }
        }

        cartoonDraft?.let {
            worksInfo.original = GsonUtil.toJson(cartoonDraft)
        }
        CartoonDraftRepository.getInstance().database.cacheDao().update(worksInfo)
    })


    /**
     * A null config leaves the row unchanged; with no stored config the new one is stored whole;
     * otherwise only a non-null dubConfig or options from the new config replace the stored
     * fields, and the rest is kept.
     */
    private fun disWorkInfoConfig(
        config: JalleDexConfig?,
        worksInfo: WorksInfoEntity
    ) {
        config?.let {
            worksInfo.config?.let {
                val jalleDexConfig =
                    GsonUtil.fromJson<JalleDexConfig>(
                        it,
                        JalleDexConfig::class.java
                    )
                config.dubConfig?.let { it ->
                    jalleDexConfig.dubConfig = config.dubConfig
                }
                config.options?.let {
                    jalleDexConfig.options = it
                }
                worksInfo.config = GsonUtil.toJson(jalleDexConfig)
            } ?: run {
                worksInfo.config = GsonUtil.toJson(config)
            }
        }
    }

    fun saveBlankImageInternal(
        context: Context,
        width: Int,
        height: Int,
        fileName: String = "blank.png"
    ): Boolean {
        // The quality value 100 has no effect for PNG, which is lossless.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)

        // fileName is used as the whole path, so the default "blank.png" is a relative path.
        val file = File(fileName)
        return try {
            FileOutputStream(file).use { os ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // Any write failure is reported as false instead of being thrown.
            false
        }
    }
}
