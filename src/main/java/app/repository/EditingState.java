/*
 * Room migration from schema 2 to 3 that creates the subtitle table only where it is missing.
 */
package app.repository;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Version 2 to 3 of appvideo_v3: adds the subtitle and head position table.
 */
public final class EditingState extends Migration {
    public EditingState() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // No column is declared NOT NULL, and all three text columns accept null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SubtitleConfigEntity_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `workId` TEXT, `subtitle` TEXT, `head` TEXT)");
    }
}
