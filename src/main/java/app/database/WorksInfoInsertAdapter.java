/*
 * Writes a WorksInfoEntity into works_info_table, mapping worksId to id and each string field to
 * its column, with null strings bound as SQL NULL.
 */
package app.database;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.WorksInfoEntity;

public final class WorksInfoInsertAdapter extends EntityInsertionAdapter<WorksInfoEntity> {
    public WorksInfoInsertAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE overwrites a row with the same id; nullif makes a worksId of 0 insert NULL
        // instead, so 0 is never stored as the id and a new key is chosen when id is an integer
        // primary key.
        return "INSERT OR REPLACE INTO `works_info_table` (`id`,`taskId`,`info`,`original`,`local`,`config`,`remark`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, WorksInfoEntity value) {
        // worksId is a primitive bound without a null check, so 0 is the value that triggers the
        // nullif path.
        stmt.bindLong(1, value.worksId);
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
        // The workInfo field is stored in the remark column, not in a column of its own name.
        if (value.workInfo == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, value.workInfo);
        }
    }
}
