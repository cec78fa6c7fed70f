package app.editor2

import editor.MusicSetFragment

import com.syvavan.clip.module.bean.MusicRequestItemBean
import com.syvavan.clip.module.widget.textwatermark.VideoDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoveMusicTask(private val dialog: MusicSetFragment,private val item: MusicRequestItemBean):suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val entry = VideoDatabase.getDatabase(dialog.requireActivity()).videoDao().getBgmLocalData()
        // Without a stored row, or with an empty list, nothing is written.
        if (entry != null) {
            val urls = entry.urls
            if (urls.length > 0) {
                // Drop the url together with its "|" separator where there is one
                val newUrls = if (urls.contains("|" + item.url)) {
                    urls.replace("|" + item.url, "")
                } else if (urls.contains(item.url + "|")) {
                    urls.replace(item.url + "|", "")
                } else {
                    urls.replace(item.url.toString(), "")
                }
                entry.urls = newUrls
                VideoDatabase.getDatabase(dialog.requireActivity()).videoDao().update(entry)
            }
        }
        // Switch back to the main thread before finishing
        withContext(Dispatchers.Main) {
        }
    }
}
