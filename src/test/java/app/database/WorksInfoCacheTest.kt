/*
 * Runs Robolectric tests against the real AppDatabase file "appvideo_v3". Each withDatabase call
 * builds, uses and closes its own instance on a fresh thread, so every value checked has survived
 * a close and reopen. The first test stores works info by task id, reads it back, looks up an
 * unknown id and rereads after an update. The second writes a version-1 file by hand and checks
 * that the migrations bring it to version 4 with its draft row intact.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import app.repository.CacheKeyFactory
import app.repository.EditingState
import app.repository.SettingsMigration
import app.subtitle.entity.WorksInfoEntity
import com.syvavan.clip.module.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class WorksInfoCacheTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Opens appvideo_v3 as CartoonDraftRepository does; Room refuses the main thread. */
    private fun <T> withDatabase(block: (AppDatabase) -> T): T = Executors.newSingleThreadExecutor().submit<T> {
        // If no migration path applied, the destructive fallback would drop the tables, and then
        // the kept title in the second test could not be found.
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "appvideo_v3")
            .addMigrations(CacheKeyFactory(), EditingState(), SettingsMigration())
            .fallbackToDestructiveMigration()
            .build()
        try {
            block(db)
        } finally {
            // Closing here makes the next call reopen the file from disk.
            db.close()
        }
    }.get()

    @Test
    fun worksInfoCachedByTaskIdIsReadBackAfterReopening() {
        withDatabase { db ->
            val info = WorksInfoEntity("task-7")
            // The insert and the later read use separate database instances, so the read proves
            // the row was persisted.
            info.info = """{"status":6}"""
            info.original = """{"status":1}"""
            db.cacheDao().insertDraft(info)
        }
        val stored = withDatabase { it.cacheDao().findByTaskId("task-7") }!!
        assertEquals("""{"status":6}""", stored.info)
        assertEquals("""{"status":1}""", stored.original)
        // "task-8" was never stored, so the lookup gives null.
        assertNull(withDatabase { it.cacheDao().findByTaskId("task-8") })

        stored.config = """{"speakMap":{}}"""
        withDatabase { it.cacheDao().update(stored) }
        val updated = withDatabase { it.cacheDao().findByTaskId("task-7") }!!
        // The worksId is unchanged after the update.
        assertEquals(stored.worksId, updated.worksId)
        assertEquals("""{"speakMap":{}}""", updated.config)
    }

    @Test
    fun draftsOfAVersionOneFileSurviveTheMigrations() {
        val file = context.getDatabasePath("appvideo_v3")
        // The database folder may not exist yet, and openOrCreateDatabase needs it.
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE `CartoonDraftWrapper` (`title` TEXT, `type` INTEGER NOT NULL, `draft` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `extInfo` TEXT, `taskId` TEXT, `displayId` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            it.execSQL("INSERT INTO CartoonDraftWrapper (title, type, draft, createdAt, updatedAt, taskId, displayId) VALUES ('old', 2, '{}', 1, 1, 'task-1', '')")
            it.version = 1
        }
        // Room opens the file lazily, so this first DAO call is what runs the migrations.
        val (version, titles) = withDatabase { db ->
            db.cacheDao().insertDraft(WorksInfoEntity("task-1"))
            val sqlite = db.openHelper.readableDatabase
            // Collects every title in the table, not only the first one.
            sqlite.query("SELECT title FROM CartoonDraftWrapper").use { c -> sqlite.version to List(c.count) { c.moveToNext(); c.getString(0) } }
        }
        assertEquals(4, version)
        assertEquals(listOf("old"), titles)
    }
}
