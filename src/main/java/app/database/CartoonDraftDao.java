/*
 * Groups the insert, delete and update adapters for the CartoonDraftWrapper table, each built over
 * the same database passed to the constructor. Callers such as the repository reach __db and the
 * adapters directly and wrap each call in their own transaction.
 */
package app.database;

import androidx.room.RoomDatabase;

import com.syvavan.clip.module.database.AppDatabase;

public final class CartoonDraftDao {

    public final RoomDatabase __db;
    public final CartoonDraftInsertAdapter insertAdapter;
    public final CartoonDraftDeleteAdapter deleteAdapter;
    public final CartoonDraftUpdateAdapter updateAdapter;

    public CartoonDraftDao(AppDatabase __db) {
        this.__db = __db;
        this.insertAdapter = new CartoonDraftInsertAdapter(__db);
        this.deleteAdapter = new CartoonDraftDeleteAdapter(__db);
        this.updateAdapter = new CartoonDraftUpdateAdapter(__db);
        new CartoonDraftDeleteStatement(__db);
    }
}
