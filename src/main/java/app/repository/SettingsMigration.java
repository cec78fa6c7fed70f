/*
 * Room migration from schema 3 to 4 that creates the blur and background table if it is missing.
 */
package app.repository;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Version 3 to 4 of appvideo_v3: adds the video blur and background table.
 */
public final class SettingsMigration extends Migration {
    public SettingsMigration() {
        super(3, 4);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // id comes last here, yet INTEGER PRIMARY KEY still makes it SQLite's rowid alias.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VideoConfigEntity_table` (`workId` TEXT, `blurConfig` TEXT, `backgroundConfig` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
    }
}
