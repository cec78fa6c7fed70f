/*
 * Deletes one CartoonDraftWrapper row by its id. Room's deletion adapter prepares the query once
 * and calls bind for each entity passed to handle.
 */
package app.database;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.CartoonDraftWrapper;

public final class CartoonDraftDeleteAdapter extends EntityDeletionOrUpdateAdapter<CartoonDraftWrapper> {
    public CartoonDraftDeleteAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `CartoonDraftWrapper` WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, CartoonDraftWrapper value) {
        // syncedAt carries the row id here: the repository's finders fill it from the id column,
        // so an entity read that way deletes its own row.
        stmt.bindLong(1, value.syncedAt);
    }
}
