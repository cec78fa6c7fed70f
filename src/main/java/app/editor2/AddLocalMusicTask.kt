/*
 * Appends a picked local music url to the one stored local-music row, creating the row when none
 * exists and skipping a url already in it. Invoked as a suspend function with a scope, it runs the
 * database calls on whatever dispatcher the caller chose and reaches the database through the
 * dialog's activity, so requireActivity throws if the fragment is detached.
 */
package app.editor2

import editor.MusicSetFragment

import com.syvavan.clip.module.widget.textwatermark.VideoDatabase
import textwatermark.FontCacheEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddLocalMusicTask(private val dialog: MusicSetFragment,private val url: String):suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val entry = VideoDatabase.getDatabase(dialog.requireActivity()).videoDao().getBgmLocalData()
        // With no stored row yet, one is created holding just this url.
        if (entry == null) {
            val newEntry = FontCacheEntry()
            newEntry.name = "LocalMusic"
            newEntry.urls = url
            VideoDatabase.getDatabase(dialog.requireActivity()).videoDao().insert(newEntry)
        } else {
            val urls = entry.urls
            // An empty list takes the url alone, so no leading "|" appears.
            if (urls.length > 0) {
                // Urls are stored as one "|"-separated string
                if (!urls.split("|").contains(url)) {
                    // Example: "a|b" plus "c" gives "a|b|c"; adding "b" again changes nothing.
                    entry.urls = urls + "|" + url
                    VideoDatabase.getDatabase(dialog.requireActivity()).videoDao().update(entry)
                }
            } else {
                entry.urls = url
                VideoDatabase.getDatabase(dialog.requireActivity()).videoDao().update(entry)
            }
        }
        // Switch back to the main thread before finishing
        withContext(Dispatchers.Main) {
        }
    }
}
