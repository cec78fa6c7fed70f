/*
 * Binds a SubtitleConfigEntity to an insert over its four columns in declaration order, mapping
 * each null field to SQL NULL and the Integer id to a long.
 */
package app.database;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvavan.clip.module.database.AppDatabase;

import app.subtitle.entity.SubtitleConfigEntity;

public final class SubtitleConfigInsertAdapter extends EntityInsertionAdapter<SubtitleConfigEntity> {
    public SubtitleConfigInsertAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE lets inserting an existing id overwrite that row rather than fail, so insert
        // also works as a save.
        return "INSERT OR REPLACE INTO `SubtitleConfigEntity_table` (`id`,`workId`,`subtitle`,`head`) VALUES (?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, SubtitleConfigEntity value) {
        // A null id is inserted as NULL; when id is an integer primary key SQLite then assigns a
        // fresh key instead of storing NULL.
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
    }
}
