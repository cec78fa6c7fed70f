/*
 * Rewrites every column of an existing CartoonDraftWrapper row, locating it by the id held in
 * syncedAt. Placeholders 1 to 8 take the data fields with the same null handling as the insert
 * adapter, placeholder 9 rewrites the id and placeholder 10 selects the row.
 */
package app.database;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.CartoonDraftWrapper;

public final class CartoonDraftUpdateAdapter extends EntityDeletionOrUpdateAdapter<CartoonDraftWrapper> {

    public CartoonDraftUpdateAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint clash, such as a unique-column conflict, throw and undo this
        // statement instead of replacing another row.
        return "UPDATE OR ABORT `CartoonDraftWrapper` SET `title` = ?,`type` = ?,`draft` = ?,`createdAt` = ?,`updatedAt` = ?,`extInfo` = ?,`taskId` = ?,`displayId` = ?,`id` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, CartoonDraftWrapper value) {
        if (value.title == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.title);
        }
        stmt.bindLong(2, value.type);
        if (value.draft == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.draft);
        }
        stmt.bindLong(4, value.createdAt);
        stmt.bindLong(5, value.updatedAt);
        if (value.extInfo == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, value.extInfo);
        }
        if (value.taskId == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, value.taskId);
        }
        if (value.displayId == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, value.displayId);
        }
        // The same syncedAt fills both the new id and the WHERE key, so the id never changes; an
        // entity whose syncedAt matches no row updates nothing.
        stmt.bindLong(9, value.syncedAt);
        stmt.bindLong(10, value.syncedAt);
    }

}
