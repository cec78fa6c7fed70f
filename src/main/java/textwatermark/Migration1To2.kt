/*
 * Room migration from schema 1 to 2 that adds a nullable TEXT uid column to the video and actor
 * tables.
 */
package textwatermark

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration1To2 : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE video ADD COLUMN uid TEXT")
        database.execSQL("ALTER TABLE actor ADD COLUMN uid TEXT")
    }
}
