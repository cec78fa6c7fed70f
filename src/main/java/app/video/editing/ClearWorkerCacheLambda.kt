/*
 * Passes three cache directories to FileCleaner.clean, each with the same age limit; an exception
 * stops any remaining cleans and is only printed.
 */
package app.video.editing

import app.filetransfer.TextCache
import editing.FileCleaner
import com.cynevel.lib.Global

/**
 * 清理缓存
 */
class ClearWorkerCacheLambda {
    suspend operator fun invoke() {
        try {
            val root = Global.getContext().filesDir.path + "/cache/worker/ai"
            val download = Global.getExternalCacheDir() + "worker/ai"
            // 8 天（毫秒）
            FileCleaner.clean(root, 691200000L)
            FileCleaner.clean(download, 691200000L)
            FileCleaner.clean(TextCache.textDir, 691200000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
