/*
 * Writes a CartoonDraftWrapper as a new row, binding its eight data fields in column order and
 * then its syncedAt as the id. String fields go through a null check so absent values become SQL
 * NULL, while numeric fields are bound as they are.
 */
package app.database;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.CartoonDraftWrapper;

public final class CartoonDraftInsertAdapter extends EntityInsertionAdapter<CartoonDraftWrapper> {
    public CartoonDraftInsertAdapter(AppDatabase AppDatabase) {
        super(AppDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a key clash throw instead of overwriting; nullif turns an id of 0 into
        // NULL, so a fresh entity with syncedAt 0 gets a key chosen by SQLite when id is an
        // integer primary key.
        return "INSERT OR ABORT INTO `CartoonDraftWrapper` (`title`,`type`,`draft`,`createdAt`,`updatedAt`,`extInfo`,`taskId`,`displayId`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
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
        // syncedAt fills the id slot; insertAndReturnId gives back the key actually stored, which
        // differs from this value when it is 0.
        stmt.bindLong(9, value.syncedAt);
    }
}
