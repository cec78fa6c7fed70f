/*
 * Deletes the works_info_table row whose id equals the entity's worksId. Room compiles the query
 * once and binds each entity passed to handle.
 */
package app.database;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.WorksInfoEntity;

public final class WorksInfoDeleteAdapter extends EntityDeletionOrUpdateAdapter<WorksInfoEntity> {
    public WorksInfoDeleteAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `works_info_table` WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, WorksInfoEntity value) {
        // worksId is the same value the insert adapter writes into the id column.
        stmt.bindLong(1, value.worksId);
    }
}
