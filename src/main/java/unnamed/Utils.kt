/*
 * Helpers that read a media file's duration metadata and hash a string to hex MD5.
 */
package unnamed

import android.media.MediaMetadataRetriever
import java.math.BigInteger
import java.security.MessageDigest

object Utils {
    /**
     * 获取输入视频文件的时长
     * @param path 素材地址
     * @return 时长（毫秒）
     */
    fun getMediaDurationInSeconds(path: String): Float {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            val durationStr = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )
            // The duration metadata, which Android reports in milliseconds, is returned as a
            // Float. Missing metadata throws through !!, and release still runs in finally.
            return durationStr!!.toFloat()
        } finally {
            retriever.release()
        }
    }

    fun md5(url: String): String {
        val messageDigest = MessageDigest.getInstance("MD5")
        val digest = messageDigest.digest(url.toByteArray())
        val bigInteger = BigInteger(1, digest)
        var md5 = bigInteger.toString(16)
        // BigInteger drops leading zeros, so the result is left-padded to 32 hex characters. For
        // example, a 31-digit result gets one leading 0.
        while (md5.length < 32) {
            md5 = "0$md5"
        }
        return md5
    }
}
