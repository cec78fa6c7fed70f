/*
 * Room migration from schema 2 to 3 that adds a nullable TEXT displayId column to the video and
 * actor tables.
 */
package textwatermark

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration2To3 : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE video ADD COLUMN displayId TEXT")
        database.execSQL("ALTER TABLE actor ADD COLUMN displayId TEXT")
    }
}
