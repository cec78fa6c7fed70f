/*
 * Writes a version-1 video.db with raw SQLite, then opens it through VideoDatabase. Opening must
 * upgrade the file to version 3 and keep the setting rows readable through the dao. The video and
 * actor tables must gain uid and displayId, and the old video row must keep its values. A font
 * entry inserted and updated after the upgrade must read back changed.
 */
package textwatermark

import android.database.sqlite.SQLiteDatabase
import com.syvavan.clip.module.widget.textwatermark.VideoDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class VideoDatabaseMigrationTest {
    @Test
    fun aVersionOneFileOpensAtVersionThreeWithItsRows() {
        val context = RuntimeEnvironment.getApplication()
        // The same path Room uses for a database named video.db, so getDatabase opens this file.
        val file = context.getDatabasePath("video.db")
        file.parentFile!!.mkdirs()
        // version 1: the setting table as it is now; video and actor before uid and displayId
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE `setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL, `url` TEXT, `path` TEXT NOT NULL)")
            it.execSQL("CREATE TABLE `video` (`id` INTEGER PRIMARY KEY NOT NULL, `title` TEXT)")
            it.execSQL("CREATE TABLE `actor` (`id` INTEGER PRIMARY KEY NOT NULL, `name` TEXT)")
            // The LocalMusic row is the one getBgmLocalData reads, and it returns the value as
            // urls.
            it.execSQL("INSERT INTO setting (name, value, url, path) VALUES ('LocalMusic', 'a/x.mp3|b/y.mp3', NULL, '')")
            // Font rows are found by url. The empty name and value keep them apart from the music
            // row.
            it.execSQL("INSERT INTO setting (name, value, url, path) VALUES ('', '', 'http://fonts/f.ttf', '/cache/f.ttf')")
            it.execSQL("INSERT INTO video (id, title) VALUES (7, 'clip')")
            // Setting the file's user_version to 1 makes Room run its migrations from 1 up to 3 on
            // open.
            it.version = 1
        }

        // Everything touching Room runs off the test's thread, and get() rethrows any failed
        // assertion.
        Executors.newSingleThreadExecutor().submit {
            // the database is kept once opened: an earlier test's (another file) is dropped
            VideoDatabase.instance = null
            val database = VideoDatabase.getDatabase(context)
            val dao = database.videoDao()
            assertEquals("a/x.mp3|b/y.mp3", dao.getBgmLocalData()!!.urls)
            assertEquals("/cache/f.ttf", dao.findByUrl("http://fonts/f.ttf")!!.path)
            // An url with no row gives null.
            assertNull(dao.findByUrl("http://fonts/g.ttf"))

            val sqlite = database.openHelper.readableDatabase
            assertEquals(3, sqlite.version)
            // Naming uid and displayId makes the query fail if the migration did not add them.
            // Rows that existed before get null in the new columns.
            sqlite.query("SELECT id, title, uid, displayId FROM video").use {
                it.moveToFirst()
                assertEquals(7, it.getInt(0))
                assertEquals("clip", it.getString(1))
                assertNull(it.getString(2))
            }
            // Only checks that the actor columns exist, because the query throws otherwise.
            sqlite.query("SELECT uid, displayId FROM actor").close()

            // rows written after the upgrade come back too
            val font = FontCacheEntry()
            font.url = "http://fonts/g.ttf"
            font.path = "/cache/g.ttf"
            dao.insert(font)
            val stored = dao.findByUrl("http://fonts/g.ttf")!!
            stored.path = "/cache/g2.ttf"
            // The update matches the stored row by the id that findByUrl returned. The read-back
            // must then show the new path.
            dao.update(stored)
            assertEquals("/cache/g2.ttf", dao.findByUrl("http://fonts/g.ttf")!!.path)
        }.get()
    }
}
