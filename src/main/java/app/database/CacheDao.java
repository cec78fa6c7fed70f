/*
 * Reads and writes works_info_table rows on the calling thread: one lookup by taskId and two
 * writes. The lookup uses a pooled RoomSQLiteQuery and closes its cursor in finally. Each write
 * runs its adapter inside a transaction that commits only when the adapter returns normally.
 */
package app.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.WorksInfoEntity;

/**
 * The works info table (one row per task): the local edit, the first saved edit, the config and
 * the work info last reported by the server.
 */
public final class CacheDao {

    public final RoomDatabase __db;
    public final WorksInfoInsertAdapter insertAdapter;
    public final WorksInfoUpdateAdapter updateAdapter;

    public CacheDao(AppDatabase __db) {
        this.__db = __db;
        this.insertAdapter = new WorksInfoInsertAdapter(__db);
        this.updateAdapter = new WorksInfoUpdateAdapter(__db);
    }

    /**
     * Returns the first row with this taskId, or null when there is none.
     */
    public final WorksInfoEntity findByTaskId(String taskId) {
        // Taken from Room's shared query pool; the finally block releases it after the cursor is
        // closed.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM works_info_table where taskId=?", 1);
        // A null taskId binds NULL, and taskId=NULL matches no row in SQLite, so null is returned.
        if (taskId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, taskId);
        }
        this.__db.assertNotSuspendingTransaction();
        WorksInfoEntity worksInfo = null;
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Looked up before the cursor moves, so a missing column throws even when no row
            // matches.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
            int infoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "info");
            int originalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original");
            int localIndex = CursorUtil.getColumnIndexOrThrow(cursor, "local");
            int configIndex = CursorUtil.getColumnIndexOrThrow(cursor, "config");
            int remarkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remark");
            // Only the first row is read; with no ORDER BY, which of several matching rows comes
            // first is not fixed.
            if (cursor.moveToFirst()) {
                // NULL text columns become null fields; the arguments follow the table's column
                // order.
                worksInfo = new WorksInfoEntity(cursor.getLong(idIndex),
                        cursor.isNull(taskIdIndex) ? null : cursor.getString(taskIdIndex),
                        cursor.isNull(infoIndex) ? null : cursor.getString(infoIndex),
                        cursor.isNull(originalIndex) ? null : cursor.getString(originalIndex),
                        cursor.isNull(localIndex) ? null : cursor.getString(localIndex),
                        cursor.isNull(configIndex) ? null : cursor.getString(configIndex),
                        cursor.isNull(remarkIndex) ? null : cursor.getString(remarkIndex));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return worksInfo;
    }

    /**
     * Inserts the row, or replaces the row with the same id. Returns the row id.
     */
    public final long insertDraft(WorksInfoEntity worksInfo) {
        this.__db.assertNotSuspendingTransaction();
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        this.__db.beginTransaction();
        try {
            long id = this.insertAdapter.insertAndReturnId(worksInfo);
            this.__db.setTransactionSuccessful();
            return id;
        } finally {
            this.__db.endTransaction();
        }
    }

    public final void update(WorksInfoEntity worksInfo) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Matches the row by worksId; with no such row nothing changes and no error is raised.
            this.updateAdapter.handle(worksInfo);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
