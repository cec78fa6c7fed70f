/*
 * Room migration from schema 1 to 2; IF NOT EXISTS lets it run on a database that already has the
 * table.
 */
package app.repository;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Version 1 to 2 of appvideo_v3: adds the works info table.
 */
public final class CacheKeyFactory extends Migration {
    public CacheKeyFactory() {
        super(1, 2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // Only taskId must hold text; the other text columns accept null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `works_info_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` TEXT NOT NULL, `info` TEXT, `original` TEXT, `local` TEXT, `config` TEXT, `remark` TEXT)");
    }
}
