/*
 * Binds a VideoConfigEntity to an insert-or-replace over workId, blurConfig, backgroundConfig and
 * id, turning each null field into SQL NULL.
 */
package app.database;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.VideoConfigEntity;

public final class VideoConfigInsertAdapter extends EntityInsertionAdapter<VideoConfigEntity> {
    public VideoConfigInsertAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE removes any row that clashes on a unique key before inserting, so reusing an
        // id overwrites the old config.
        return "INSERT OR REPLACE INTO `VideoConfigEntity_table` (`workId`,`blurConfig`,`backgroundConfig`,`id`) VALUES (?,?,?,?)";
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
        // The entity's layer field is what fills the id column; a null layer stores NULL there.
        if (value.layer == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindLong(4, value.layer);
        }
    }
}
