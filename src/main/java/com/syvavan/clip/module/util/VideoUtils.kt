/*
 * Reads video metadata through MediaMetadataRetriever and classifies paths by extension. Every
 * helper is a stateless function on the companion object, and both metadata functions create their
 * own retriever and release it before returning.
 */
package com.syvavan.clip.module.util

import android.media.MediaMetadataRetriever
import com.cynevel.lib.utils.LogUtil
import java.io.File

class VideoUtils {
    companion object {
        fun getVideoDuration(videoPath: String): Long {
            val retriever: MediaMetadataRetriever = MediaMetadataRetriever()
            var time: Long = 0
            val videoFile : File = File(videoPath)
            if (videoFile.exists()) {
                try {
                    retriever.setDataSource(videoFile.absolutePath)
                    val duration: String? = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    // The duration value comes back as milliseconds in text. A missing key, a
                    // non-numeric value (caught below) or a missing file all leave the result at
                    // 0.
                    time = duration?.toLong() ?: 0
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    retriever.release()
                }
            } else {
                println("视频文件不存在: " + videoPath)
            }
            return time
        }

        fun getVideoResolution(videoPath: String): Pair<Int, Int>? {
            LogUtil.i("VideoUtils", "获取视频分辨率: " + videoPath)
            val retriever: MediaMetadataRetriever = MediaMetadataRetriever()
            var width = 0
            var height = 0
            try {
                // There is no existence check here. A failing source returns null through the
                // catch, and a missing width or height key gives 0 for that side; the finally
                // still releases the retriever after the return.
                retriever.setDataSource(videoPath)
                width = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0)
                height = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0)
                return Pair(width, height)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                retriever.release()
            }
            return null
        }

        fun isImageFile(path: String?): Boolean {
            if (path == null) return false
            val imageExtensions = listOf(
                "jpg", "jpeg", "png", "gif", "bmp", "webp", "tiff", "ico"
            )
            // Without a dot this yields "" and the check fails; "clip.JPG" gives "jpg" and
            // matches.
            val extension = path.substringAfterLast('.', "").lowercase()

            return extension in imageExtensions
        }
    }
}
