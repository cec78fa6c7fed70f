/*
 * A shared SQL statement that deletes the CartoonDraftWrapper rows whose id and displayId both
 * match the two bound arguments, which callers must bind before running it.
 */
package app.database;

import androidx.room.SharedSQLiteStatement;

import com.syvavan.clip.module.database.AppDatabase;

public final class CartoonDraftDeleteStatement extends SharedSQLiteStatement {
    public CartoonDraftDeleteStatement(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE  FROM cartoondraftwrapper where id=? AND displayId=?";
    }
}
