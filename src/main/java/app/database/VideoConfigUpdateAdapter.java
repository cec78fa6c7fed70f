/*
 * Rewrites all four columns of a VideoConfigEntity row, finding it by the entity's layer field,
 * which serves as the id here as in the insert adapter.
 */
package app.database;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.VideoConfigEntity;

public final class VideoConfigUpdateAdapter extends EntityDeletionOrUpdateAdapter<VideoConfigEntity> {
    public VideoConfigUpdateAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint clash throw and undo this statement.
        return "UPDATE OR ABORT `VideoConfigEntity_table` SET `workId` = ?,`blurConfig` = ?,`backgroundConfig` = ?,`id` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, VideoConfigEntity value) {
        if (value.workId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.workId);
        }
        if (value.blurConfig == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.blurConfig);
        }
        if (value.backgroundConfig == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.backgroundConfig);
        }
        if (value.layer == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindLong(4, value.layer);
        }
        // layer fills both the new id and the WHERE key, so the id stays as it was; a null layer
        // matches no row and the update does nothing.
        if (value.layer == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindLong(5, value.layer);
        }
    }
}
