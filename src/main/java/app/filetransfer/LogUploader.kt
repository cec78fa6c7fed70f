/*
 * In debug builds, zips log and crash files not yet recorded, uploads each zip with a fetched
 * token and reports the resulting url. uploadLogsAndCrashes runs the log pass, then the crash
 * pass, each in its own try. uploadDirectory reads a JSON record from TextCache, picks unrecorded
 * files, uploads them, then prunes old entries and writes the record back.
 */
package app.filetransfer

import android.os.Build
import app.network.NetRequest
import com.syvavan.clip.module.bean.httpbean.UploadFile
import com.syvavan.clip.module.bean.httpbean.UploadTokenResp
import com.syvavan.clip.module.util.GsonUtil
import com.google.gson.reflect.TypeToken
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object LogUploader {

    @JvmStatic
    suspend fun uploadLogsAndCrashes() {
        @Suppress("TooGenericExceptionCaught")
        try {
            // Returning here also skips the crash pass.
            if (!LogUtil.sIsDebug) {
                return
            }
            LogUtil.i(
                "CrashBugLyManager",
                " Device Model: ${Build.MODEL}, Manufacturer: ${Build.MANUFACTURER}"
            )

            val logList: String? = TextCache.readText("log_upload")
            val logDirPath = Global.getExternalCacheDir().toString() + "log/"
            uploadDirectory(
                logList,
                logDirPath,
                "log_upload",
                "log.zip"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed log pass ends here, so the crash pass runs only after the log pass
            // succeeds.
            return
        }

        @Suppress("TooGenericExceptionCaught")
        try {
            val crashList: String? = TextCache.readText("crash_upload")
            val crashDirPath = Global.getExternalCacheDir().toString() + "crash/"
            uploadDirectory(
                crashList,
                crashDirPath,
                "crash_upload",
                "crash.zip"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    suspend fun uploadDirectory(jsonList: String?, dirPath: String, directoryType: String, zipName: String) {
        // An absent or empty record starts an empty list.
        val fileInfoList: ArrayList<UploadFile> = if (jsonList.isNullOrEmpty()) {
            ArrayList()
        } else {
            GsonUtil.fromJson(jsonList, TypeToken.getParameterized(List::class.java, UploadFile::class.java).type)
        }

        val dir = File(dirPath)
        if (dir.exists() && dir.isDirectory) {
            val files = mutableListOf<File>()
            dir.listFiles()?.forEach { file ->
                if (fileInfoList.none { it.path == file.path && it.size == file.length() }) {
                    files.add(file)
                    fileInfoList.add(UploadFile(file.path, System.currentTimeMillis(), file.length()))
                }
            }

            // Nothing new means no zip, token or report, but pruning below still runs.
            if (files.isNotEmpty()) {
                val zipPath = Global.getExternalCacheDir().toString() + zipName
                val zipFilePath = File(zipPath).path
                @Suppress("TooGenericExceptionCaught")
                try {
                    // Entries are named by file name only, and any earlier zip at this path is
                    // overwritten.
                    ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFilePath))).use { zos ->
                        files.forEach { file ->
                            if (file.exists()) {
                                FileInputStream(file).use { fis ->
                                    val entry = ZipEntry(file.name)
                                    zos.putNextEntry(entry)
                                    fis.copyTo(zos)
                                    zos.closeEntry()
                                }
                            }
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                // A failure in token, upload or report propagates before the record is written, so
                // those files are picked up again next run.
                val uploadTokenResp = NetRequest.service.fetchUploadToken(1, "zip").data as UploadTokenResp
                val url = OssUploader.upload(uploadTokenResp, zipPath)
                NetRequest.service.reportErrorLog(url)
            }
        }

        // Entries older than seven days are dropped and their files deleted
        val remainingFiles = mutableListOf<UploadFile>()
        for (fileInfo in fileInfoList) {
            // Seven days is 604,800,000 ms, counted from when the file was queued; a record eight
            // days old is dropped and its file deleted.
            if (System.currentTimeMillis() - fileInfo.time < 7 * 24 * 60 * 60 * 1000L) {
                remainingFiles.add(fileInfo)
            } else {
                val file = File(fileInfo.path)
                if (file.exists()) {
                    file.delete()
                }
            }
        }
        // Written under the same key the caller read it from.
        TextCache.writeText(directoryType, GsonUtil.toJson(remainingFiles))
    }
}
