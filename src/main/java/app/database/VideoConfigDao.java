package app.database;

import androidx.room.RoomDatabase;

import com.syvavan.clip.module.database.AppDatabase;

/**
 * Holds only the insert and update adapters for the video config table.
 */
public final class VideoConfigDao {

    public final RoomDatabase __db;
    public final VideoConfigInsertAdapter insertAdapter;
    public final VideoConfigUpdateAdapter updateAdapter;

    public VideoConfigDao(AppDatabase __db) {
        this.__db = __db;
        this.insertAdapter = new VideoConfigInsertAdapter(__db);
        this.updateAdapter = new VideoConfigUpdateAdapter(__db);
    }
}
