/*
 * Writes VideoConfigEntity rows through two adapters that share one database. Each call runs in
 * its own transaction, which commits only when the adapter returns normally.
 */
package app.database;

import androidx.room.RoomDatabase;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.VideoConfigEntity;

/**
 * Holds the insert and update adapters for the video config table. Rows are read by
 * NvsSteamConfigRepository.getVideoConfig.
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

    public final void insert(VideoConfigEntity entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The insert adapter uses OR REPLACE, so inserting a config whose id already exists
            // overwrites that row.
            this.insertAdapter.insert(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            // Ending without the success flag rolls the transaction back, and the adapter's
            // exception still propagates to the caller.
            this.__db.endTransaction();
        }
    }

    public final void update(VideoConfigEntity entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle's row count is ignored, so updating a row that does not exist gives no
            // signal.
            this.updateAdapter.handle(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
