/*
 * Reads and writes rows of SubtitleConfigEntity_table, running synchronously on the caller's
 * thread. findByWorkId takes a pooled Room query, binds the work id and builds at most one entity
 * from the first row. insert and update each run their adapter inside a transaction on the shared
 * database, so an adapter failure rolls the change back and the exception reaches the caller.
 */
package app.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.SubtitleConfigEntity;

public final class SubtitleConfigDao {

    public final RoomDatabase __db;
    public final SubtitleConfigInsertAdapter insertAdapter;
    public final SubtitleConfigUpdateAdapter updateAdapter;

    public SubtitleConfigDao(AppDatabase __db) {
        this.__db = __db;
        this.insertAdapter = new SubtitleConfigInsertAdapter(__db);
        this.updateAdapter = new SubtitleConfigUpdateAdapter(__db);
    }

    public final SubtitleConfigEntity findByWorkId(String workId) {
        // The query comes from Room's pool with one argument slot and must be released after use,
        // which the finally block does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SubtitleConfigEntity_table where workId=? ", 1);
        // A null workId binds NULL, and workId=NULL is never true in SQL, so the method then
        // returns null.
        if (workId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, workId);
        }
        // Room throws here if a suspending transaction is open, since this blocking query must not
        // run inside one.
        this.__db.assertNotSuspendingTransaction();
        SubtitleConfigEntity configEntity = null;
        // false skips copying the cursor into memory and null passes no cancellation signal.
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Looking indices up by name keeps the mapping correct whatever column order SELECT *
            // returns; a missing column throws IllegalArgumentException.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int workIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "workId");
            int subtitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subtitle");
            int headIndex = CursorUtil.getColumnIndexOrThrow(cursor, "head");
            // Only the first matching row is used; with no match the entity stays null and null is
            // returned.
            if (cursor.moveToFirst()) {
                Integer id = cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex));
                String configWorkId = cursor.isNull(workIdIndex) ? null : cursor.getString(workIdIndex);
                String subtitle = cursor.isNull(subtitleIndex) ? null : cursor.getString(subtitleIndex);
                String head = cursor.isNull(headIndex) ? null : cursor.getString(headIndex);
                configEntity = new SubtitleConfigEntity(id, configWorkId, subtitle, head);
            }
        } finally {
            // The cursor is closed and the query returned to the pool even when reading a column
            // throws.
            cursor.close();
            query.release();
        }
        return configEntity;
    }

    public final void insert(SubtitleConfigEntity entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The insert adapter uses OR REPLACE, so a row with the same id is overwritten rather
            // than rejected.
            this.insertAdapter.insert(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; when the adapter
            // throws, that flag is never set and the write is rolled back.
            this.__db.endTransaction();
        }
    }

    public final void update(SubtitleConfigEntity entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns the number of changed rows, which is discarded, so an entity whose id
            // matches no row is skipped without any signal.
            this.updateAdapter.handle(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
