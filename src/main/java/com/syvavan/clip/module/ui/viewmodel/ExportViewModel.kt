/*
 * Runs the export screen's background work. Each call to loadWorkInfo or checkProhibited creates a
 * new StateLiveData, starts a task through launchIO that is given that live data, and returns it
 * for the caller to observe. doExport hands a timeline and output path to
 * ApplyTimelineDurationTask on the IO dispatcher, and deleteCacheFile removes temporary files on a
 * shared pool. saveVideoToGallery copies a finished file into the device gallery on a one-off
 * thread, then calls back. The methods share no state besides TAG, so they can be called in any
 * order.
 */
package com.syvavan.clip.module.ui.viewmodel

import app.video.editing.ApplyTimelineDurationTask
import app.video.editing.DraftFetcher
import app.video.editing.PostEmptyResultTask

import R.TimelineCompiler

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import androidx.lifecycle.viewModelScope

import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.libcore.mvvm.vm.BaseViewModel
import com.meicam.sdk.NvsTimeline
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.thread.ThreadFactory
import com.cynevel.lib.utils.LogUtil

import java.io.File
import java.io.FileInputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 导出 vm
 */
class ExportViewModel : BaseViewModel() {

    val TAG = "ExportViewModel"

    /**
     * isCheckProhibited defaults to false and is passed unchanged to DraftFetcher, together with
     * taskId and the returned live data.
     */
    fun loadWorkInfo(taskId: String, isCheckProhibited: Boolean = false) = StateLiveData<CartoonDraft>().apply {
        launchIO(this) { DraftFetcher(taskId, isCheckProhibited, this@apply).fetch() }
    }

    fun doExport(mCompileVideoPath: String, timeLine: NvsTimeline?) {
        // A null timeline makes the call a silent no-op: nothing is launched and nothing is
        // reported.
        if (timeLine == null) return

        // Because the task is launched in viewModelScope, it is cancelled once this ViewModel is
        // cleared. The task object is invoked directly with ().
        viewModelScope.launch(Dispatchers.IO) { ApplyTimelineDurationTask(timeLine, mCompileVideoPath)() }
    }

    fun checkProhibited() = StateLiveData<String>().apply {
        launchIO(this) { PostEmptyResultTask(this@ExportViewModel, this@apply)() }
    }

    fun deleteCacheFile(mCompileVideoPath: String?, tempPath: String) {
        // Deletion runs on the pool from ThreadFactory.getNormaPool(), so this method returns
        // before the files are removed, and the results of delete() are not checked.
        ThreadFactory.getNormaPool().execute {
            if (mCompileVideoPath != null) {
                val file = File(mCompileVideoPath)
                if (file.exists()) {
                    LogUtil.i(TAG, "删除临时文件:" + file.absolutePath)
                    file.delete()
                }
            }

            // An empty tempPath is skipped, just as a null mCompileVideoPath is skipped above.
            if (tempPath.isNotEmpty()) {
                val file = File(tempPath)
                if (file.exists()) {
                    LogUtil.i(TAG, "删除临时文件1:" + file.absolutePath)
                    file.delete()
                }
            }
        }
    }

    fun saveVideoToGallery(context: Context, videoFilePath: String, duration: Long, onComped: () -> Unit) {
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        // This new single-thread executor runs only this task. The shutdown() call below lets the
        // task finish and then lets the thread end.
        executor.execute {
            try {
                val videoFile = File(videoFilePath)
                // If the source file is missing, the task returns here without calling onComped.
                if (!videoFile.exists()) return@execute

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // 使用MediaStore保存视频到系统相册
                    val values = ContentValues().apply {
                        put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.name)
                        put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                        put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
                    }

                    // If insert returns a null URI, only an error is logged, and onComped is still
                    // called after this branch.
                    var uri: Uri? = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                    uri?.let {
                        context.contentResolver.openOutputStream(it)?.use { outputStream ->
                            FileInputStream(videoFile).use { inputStream ->
                                val buffer = ByteArray(1024)
                                var length: Int
                                // The also block stores each read count in length. The loop ends
                                // when read returns -1 at end of stream; for example, a 2500-byte
                                // file is written as 1024, 1024 and 452 bytes.
                                while (inputStream.read(buffer).also { len -> length = len } > 0) {
                                    outputStream.write(buffer, 0, length)
                                }
                            }
                        }
                        // 通知媒体库更新
                        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, it))
                        Log.i("SaveVideo", "Video saved to gallery successfully")
                    } ?: run {
                        Log.e("SaveVideo", "Failed to insert video into MediaStore")
                    }
                } else {
                    // 在Android 9及以下版本中，尝试保存到Movies目录
                    val moviesDir = File(TimelineCompiler.getCameraDir())
                    // Below API Q, the file goes to the directory from
                    // TimelineCompiler.getCameraDir(), which is created if it is missing.
                    if (!moviesDir.exists()) {
                        moviesDir.mkdirs()
                    }
                    // The copy keeps the source file name, so an existing file with that name is
                    // overwritten.
                    val destinationFile = File(moviesDir, videoFile.name)
                    try {
                        // 复制文件
                        videoFile.inputStream().use { input ->
                            destinationFile.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }
                        // 通知媒体库更新
                        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destinationFile)))
                        Log.i("SaveVideo", "Video saved to gallery successfully in Movies directory (API 28-)")
                    } catch (e: Exception) {
                        // Copy errors are caught here, so onComped still runs after a failed copy
                        // on this path. Only exceptions escaping to the outer catch skip the
                        // callback.
                        Log.e("SaveVideo", "Failed to save video: ${e.message}")
                    }
                }
                onComped()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        executor.shutdown()
    }

}
