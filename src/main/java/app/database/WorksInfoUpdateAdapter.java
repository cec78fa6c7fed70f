/*
 * Binds a WorksInfoEntity into the UPDATE that CacheDao.update runs through handle, writing every
 * field into the row whose id equals worksId.
 */
package app.database;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.WorksInfoEntity;

/**
 * Every column is rewritten. Parameters 1 to 7 are values and 8 is the WHERE key; both key
 * parameters take worksId, so the row keeps its own id.
 */
public final class WorksInfoUpdateAdapter extends EntityDeletionOrUpdateAdapter<WorksInfoEntity> {
    public WorksInfoUpdateAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT: a constraint violation aborts this statement, undoes its change and raises an
        // error to the caller.
        return "UPDATE OR ABORT `works_info_table` SET `id` = ?,`taskId` = ?,`info` = ?,`original` = ?,`local` = ?,`config` = ?,`remark` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, WorksInfoEntity value) {
        stmt.bindLong(1, value.worksId);
        // A null field binds NULL, so it clears the stored column instead of leaving it unchanged.
        if (value.taskId == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.taskId);
        }
        if (value.info == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.info);
        }
        if (value.original == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.original);
        }
        if (value.local == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.local);
        }
        if (value.config == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, value.config);
        }
        // The remark column is written from workInfo; CacheDao reads remark back as the entity's
        // last constructor argument.
        if (value.workInfo == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, value.workInfo);
        }
        stmt.bindLong(8, value.worksId);
    }
}
