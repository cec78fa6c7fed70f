/*
 * Singleton that opens the app's Room database and performs CartoonDraftWrapper reads and writes
 * through its draft DAO. The two finders take a pooled query, map the first matching row into a
 * wrapper and copy that row's id into syncedAt, which the DAO's delete adapter later binds as the
 * key. Writes run inside a transaction on the DAO's database, so an adapter failure rolls back and
 * rethrows. getInstance builds at most one repository and thus one database instance.
 */
package app.repository;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.syvavan.clip.module.NvModuleManager;
import com.syvavan.clip.module.database.AppDatabase;

import app.database.CartoonDraftDao;
import app.subtitle.entity.CartoonDraftWrapper;

public final class CartoonDraftRepository {

    /**
     * Built once by the constructor; every method fetches the draft DAO from it.
     */
    public final AppDatabase database;
    /**
     * volatile so a thread that reads a non-null reference also sees the fully built repository,
     * which the double-checked locking in getInstance depends on.
     */
    public static volatile CartoonDraftRepository instance;

    public CartoonDraftRepository() {
        CacheKeyFactory cacheKeyFormatStatusUpdate = new CacheKeyFactory();
        EditingState saveDraftRequest = new EditingState();
        SettingsMigration settings = new SettingsMigration();
        final Context context = NvModuleManager.INSTANCE.getApplicationContext();
        // The three migration objects are tried first; fallbackToDestructiveMigration drops and
        // recreates the tables when no migration path reaches the current schema version, losing
        // stored drafts. Changing the file name would likewise open an empty database.
        database = Room.databaseBuilder(context, AppDatabase.class, "appvideo_v3")
                .addMigrations(cacheKeyFormatStatusUpdate, saveDraftRequest, settings)
                .fallbackToDestructiveMigration()
                .build();
    }

    public static CartoonDraftRepository getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from building two databases.
        if (instance == null) {
            synchronized (CartoonDraftRepository.class) {
                if (instance == null) {
                    instance = new CartoonDraftRepository();
                }
            }
        }
        return instance;
    }

    public final CartoonDraftWrapper findByTaskId(String taskId) {
        CartoonDraftDao dao = database.getFileDao();
        // Pooled query with one argument slot; it is returned to the pool in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM cartoondraftwrapper where taskId=?", 1);
        // A null taskId binds NULL and taskId=NULL never matches, so the method then returns null.
        if (taskId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, taskId);
        }
        // Room throws if a suspending transaction is open, since this query blocks the calling
        // thread.
        dao.__db.assertNotSuspendingTransaction();
        CartoonDraftWrapper cartoonDraft = null;
        Cursor cursor = DBUtil.query(dao.__db, query, false, null);
        try {
            // Column positions are resolved by name, so the mapping survives a change in column
            // order; a missing column throws IllegalArgumentException.
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int draftIndex = CursorUtil.getColumnIndexOrThrow(cursor, "draft");
            int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            int updatedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            int extInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extInfo");
            int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
            int displayIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayId");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            // Only the first row is read; the query has no ORDER BY, so if several drafts share
            // the taskId which one comes first is not fixed.
            if (cursor.moveToFirst()) {
                String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                // type and the two timestamps are read without a null check, so a NULL stored
                // there comes back as 0.
                int type = cursor.getInt(typeIndex);
                String draft = cursor.isNull(draftIndex) ? null : cursor.getString(draftIndex);
                long createdAt = cursor.getLong(createdAtIndex);
                long updatedAt = cursor.getLong(updatedAtIndex);
                String extInfo = cursor.isNull(extInfoIndex) ? null : cursor.getString(extInfoIndex);
                String draftTaskId = cursor.isNull(taskIdIndex) ? null : cursor.getString(taskIdIndex);
                String displayId = cursor.isNull(displayIdIndex) ? null : cursor.getString(displayIdIndex);
                cartoonDraft = new CartoonDraftWrapper(title, type, draft, createdAt, updatedAt, extInfo,
                        draftTaskId, displayId);
                // The constructor takes no id, so the row id is copied into syncedAt afterwards;
                // deleteDraft and the update adapter bind syncedAt to find this row again.
                cartoonDraft.syncedAt = cursor.getLong(idIndex);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return cartoonDraft;
    }

    /**
     * Matches the given title together with a displayId bound to a constant below rather than
     * taken from the caller; returns the first match or null.
     */
    public final CartoonDraftWrapper findByTitleAndDisplayId(String title) {
        CartoonDraftDao dao = database.getFileDao();
        // reading the field runs the session holder's static initialiser
        int version = UserSessionHolder.version;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM cartoondraftwrapper where title=? AND displayId=?",
                2);
        // A null title binds NULL, which matches no row.
        if (title == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, title);
        }
        // displayId is bound to a fixed literal, so only drafts stored with exactly that displayId
        // can be found.
        query.bindString(2, "");
        dao.__db.assertNotSuspendingTransaction();
        CartoonDraftWrapper cartoonDraft = null;
        Cursor cursor = DBUtil.query(dao.__db, query, false, null);
        try {
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int draftIndex = CursorUtil.getColumnIndexOrThrow(cursor, "draft");
            int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            int updatedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            int extInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extInfo");
            int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
            int displayIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayId");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            if (cursor.moveToFirst()) {
                String draftTitle = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                int type = cursor.getInt(typeIndex);
                String draft = cursor.isNull(draftIndex) ? null : cursor.getString(draftIndex);
                long createdAt = cursor.getLong(createdAtIndex);
                long updatedAt = cursor.getLong(updatedAtIndex);
                String extInfo = cursor.isNull(extInfoIndex) ? null : cursor.getString(extInfoIndex);
                String taskId = cursor.isNull(taskIdIndex) ? null : cursor.getString(taskIdIndex);
                String displayId = cursor.isNull(displayIdIndex) ? null : cursor.getString(displayIdIndex);
                cartoonDraft = new CartoonDraftWrapper(draftTitle, type, draft, createdAt, updatedAt, extInfo,
                        taskId, displayId);
                // As in findByTaskId, the row id goes into syncedAt so the result can be passed
                // straight to deleteDraft.
                cartoonDraft.syncedAt = cursor.getLong(idIndex);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return cartoonDraft;
    }

    //插入
    public final long insertDraft(CartoonDraftWrapper cartoonDraftWrapper) {
        // Returns the id SQLite stored, which is the newly assigned key when syncedAt was 0; the
        // wrapper's own syncedAt is not updated, so passing this same object to deleteDraft binds
        // its old syncedAt, not the new key.
        CartoonDraftDao dao = database.getFileDao();
        dao.__db.assertNotSuspendingTransaction();
        dao.__db.beginTransaction();
        long insertedId;
        try {
            // OR ABORT means an existing id throws here, skipping setTransactionSuccessful so the
            // transaction rolls back and the exception propagates.
            insertedId = dao.insertAdapter.insertAndReturnId(cartoonDraftWrapper);
            dao.__db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when the success flag was set and otherwise rolls back.
            dao.__db.endTransaction();
        }
        return insertedId;
    }

    /**
     * Deletes the row whose id equals the wrapper's syncedAt; a wrapper read by either finder
     * already carries the right id.
     */
    public final void deleteDraft(CartoonDraftWrapper cartoonDraftWrapper) {
        CartoonDraftDao dao = database.getFileDao();
        dao.__db.assertNotSuspendingTransaction();
        dao.__db.beginTransaction();
        try {
            // handle returns the number of rows removed, which is ignored, so deleting a draft
            // that is not stored is not reported.
            dao.deleteAdapter.handle(cartoonDraftWrapper);
            dao.__db.setTransactionSuccessful();
        } finally {
            dao.__db.endTransaction();
        }
    }

}
