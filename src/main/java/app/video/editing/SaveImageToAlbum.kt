/*
 * Copies an image file into the device's DCIM/Camera album and reports the result through a
 * StateLiveData<Boolean>. On Android 10 (Q) and later it inserts a MediaStore entry and writes
 * through the content resolver. On older versions it writes the file directly into public storage
 * and broadcasts a media scan so gallery apps list it. A missing source file, or any exception
 * while copying, posts error code -1.
 */
package app.video.editing

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.cynevel.basekotlinui.livedata.StateLiveData
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class SaveImageToAlbum(private val filePath: String,
                       private val liveData: StateLiveData<Boolean>,
                       private val context:Context) {

    fun saveImageToAlbum() { //进行图片的保存操作
        val imgFile = File(filePath)
        // Checked first so no MediaStore entry or directory is created for a missing source.
        if(!imgFile.exists()){
            liveData.postError(-1,"文件不存在")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imgFile.name)
            // The MIME type is always image/jpeg, whatever format the source file has.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            values.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + "/Camera"
            )
            // insert returns null when the row can't be created; the !! below then throws and the
            // catch posts a save failure.
            val uri =
                context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
            try {
                FileInputStream(imgFile).use { inputStream ->
                    val outputStream =
                        context.contentResolver.openOutputStream(uri!!)
                    outputStream.use { outputStream ->
                        outputStream?.let { inputStream.copyTo(it) }
                        outputStream?.flush()
                        liveData.postSuccess(true)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                liveData.postError(-1,"保存失败")
            }
        } else {
            val DCIM =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera")
            // If the directory can't be created, opening the output stream below throws and the
            // catch reports the failure.
            if (!DCIM.exists()) {
                DCIM.mkdirs()
            }
            // Keeps the source file's name, so a same-named file already in the album is
            // overwritten.
            val file = File(DCIM, imgFile.name)
            try {
                FileInputStream(imgFile).use { inputStream ->
                    FileOutputStream(file).use { outputStream ->
                        inputStream.copyTo(outputStream)
                        outputStream.flush()
                        // Sent only after the bytes are flushed, so the scanner sees the complete
                        // file.
                        context.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(file)
                            )
                        )
                        liveData.postSuccess(true)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                liveData.postError(-1,"保存失败")
            }
        }
    }

}
