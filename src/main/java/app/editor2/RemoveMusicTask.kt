/*
 * Removes one url or path from the background-music list, which is stored as a single "|"-joined
 * string in the local video database, and writes the changed entry back. It runs either as a
 * suspend block for a MusicSetFragment's request item, or through execute, which launches its own
 * IO coroutine and needs no caller scope.
 */
package app.editor2

import android.content.Context
import app.core.AppContextHolder
import editor.MusicSetFragment

import com.syvavan.clip.module.bean.MusicRequestItemBean
import com.syvavan.clip.module.widget.textwatermark.VideoDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RemoveMusicTask(private val dialog: MusicSetFragment,private val item: MusicRequestItemBean):suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The fragment's activity serves as the context, so the fragment must still be attached
        // when this runs.
        removeUrl(dialog.requireActivity(), item.url.toString())
        // Switch back to the main thread before finishing
        withContext(Dispatchers.Main) {
        }
    }

    companion object {
        /** Drops urlOrPath from the stored background-music list, off the main thread. */
        @JvmStatic
        fun execute(urlOrPath: String) {
            CoroutineScope(Dispatchers.IO).launch { removeUrl(AppContextHolder.getContext(), urlOrPath) }
        }

        private fun removeUrl(context: Context, url: String) {
            val entry = VideoDatabase.getDatabase(context).videoDao().getBgmLocalData()
            if (entry != null) {
                val urls = entry.urls
                if (urls.length > 0) {
                    // Drop the url together with its "|" separator where there is one
                    val newUrls = if (urls.contains("|" + url)) {
                        // For example, urls "a|b|c" with url "b" becomes "a|c".
                        urls.replace("|" + url, "")
                    } else if (urls.contains(url + "|")) {
                        // This branch covers the first entry in the list: "a|b" with url "a" gives
                        // "b".
                        urls.replace(url + "|", "")
                    } else {
                        urls.replace(url, "")
                    }
                    entry.urls = newUrls
                    VideoDatabase.getDatabase(context).videoDao().update(entry)
                }
            }
        }
    }
}
