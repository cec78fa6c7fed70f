/*
 * Updates a SubtitleConfigEntity row in place, writing all four columns and matching the row by
 * the entity's own id. Placeholders 1 to 4 take the new values and placeholder 5 the key.
 */
package app.database;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.SubtitleConfigEntity;

public final class SubtitleConfigUpdateAdapter extends EntityDeletionOrUpdateAdapter<SubtitleConfigEntity> {

    public SubtitleConfigUpdateAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT aborts the statement and throws on a constraint clash instead of replacing
        // another row.
        return "UPDATE OR ABORT `SubtitleConfigEntity_table` SET `id` = ?,`workId` = ?,`subtitle` = ?,`head` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, SubtitleConfigEntity value) {
        if (value.id == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindLong(1, value.id);
        }
        if (value.workId == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.workId);
        }
        if (value.subtitle == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.subtitle);
        }
        if (value.head == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.head);
        }
        // The id is bound again for the WHERE clause; a null id gives WHERE id = NULL, which
        // matches nothing, so the update then changes zero rows.
        if (value.id == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindLong(5, value.id);
        }
    }
}
