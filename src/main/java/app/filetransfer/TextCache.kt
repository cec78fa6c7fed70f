/*
 * Stores and reads short text as files under the external cache directory, with the name appended
 * directly to textDir. writeText replaces any existing file and logs, then swallows, IOExceptions.
 * readText treats an empty result the same as a missing one.
 */
package app.filetransfer

import R.FileUtils
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class TextCache {

    companion object {
        @JvmField
        val lazyInstance = lazy { TextCache() }
        fun writeText(name: String, text: String) {
            val path = textDir + name
            // Kotlin's toByteArray encodes as UTF-8. The bytes are copied in 512-byte chunks until
            // read returns -1, so empty text still leaves an empty file.
            val input = text.toByteArray().inputStream()
            val buffer = ByteArray(512)
            var output: FileOutputStream? = null
            try {
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                }
                val parentFile = file.parentFile
                if (!parentFile.exists()) {
                    parentFile.mkdirs()
                }
                output = FileOutputStream(file)
                while (true) {
                    val read = input.read(buffer)
                    if (read <= 0) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                output.flush()
            } catch (e: IOException) {
                e.printStackTrace()
                LogUtil.d("copy: ", e)
            } finally {
                try {
                    output?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        fun readText(name: String): String? {
            val text = FileUtils.readTextFile(textDir + name)
            if (text.isNullOrEmpty()) {
                return null
            }
            return text
        }

        /**
         * Computed when the companion is first initialised, so Global must be able to give the
         * cache directory before any use of TextCache.
         */
        val textDir = Global.getExternalCacheDir()+"/data/text/"
    }
}
