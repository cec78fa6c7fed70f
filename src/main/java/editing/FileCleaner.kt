/*
 * Prunes a folder tree by each file's last-modified time.
 */
package editing

import java.io.File

/**
 * Deletes the files under a folder that are older than a given age.
 */
object FileCleaner {
    /**
     * Deletes every file under [path] (sub-folders included) last changed more than [maxAgeMillis]
     * ago; 0 deletes them all. Folders stay. A missing path is a no-op.
     */
    fun clean(path: String, maxAgeMillis: Long) {
        // With maxAgeMillis of 60000, files changed at or before one minute ago are deleted.
        val oldest = System.currentTimeMillis() - maxAgeMillis
        // The result of delete is not checked, so a file that cannot be deleted stays without
        // notice.
        File(path).walkBottomUp().filter { it.isFile && it.lastModified() <= oldest }.forEach { it.delete() }
    }
}
