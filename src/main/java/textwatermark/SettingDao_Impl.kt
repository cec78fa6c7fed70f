/*
 * Maps FontCacheEntry to the setting table's five columns through two statement adapters. Each
 * adapter binds the fields in the same order as the placeholders in its SQL. insert and update run
 * every given entity inside one transaction. findByName and findByUrl share findOne, which binds
 * the single argument, runs the query and reads only the first row.
 */
package textwatermark

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * The setting table's DAO in the shape Room's annotation processor gives: one insert and one
 * update adapter, and queries that bind their values as parameters.
 */
class SettingDao_Impl(private val __db: RoomDatabase) : SettingDao(__db) {

    /**
     * Bind positions are 1 id, 2 name, 3 value (from urls), 4 url and 5 path.
     */
    private val __insertionAdapterOfFontCacheEntry = object : EntityInsertionAdapter<FontCacheEntry>(__db) {
        // A zero id becomes NULL, so the database gives the new row its key.
        override fun createQuery(): String =
            "INSERT OR ABORT INTO `setting` (`id`,`name`,`value`,`url`,`path`) VALUES (nullif(?, 0),?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: FontCacheEntry) {
            // An id of 5 is inserted as key 5. If a row with that key already exists, OR ABORT
            // makes the statement fail with a constraint exception.
            statement.bindLong(1, entity.id.toLong())
            statement.bindString(2, entity.name)
            statement.bindString(3, entity.urls)
            val url = entity.url
            // url is the only nullable field, so it is the only one that may be bound as NULL.
            if (url == null) statement.bindNull(4) else statement.bindString(4, url)
            statement.bindString(5, entity.path)
        }
    }

    /**
     * Rewrites every column of the row whose id matches. An entity whose id matches no row changes
     * nothing.
     */
    private val __updateAdapterOfFontCacheEntry = object : EntityDeletionOrUpdateAdapter<FontCacheEntry>(__db) {
        override fun createQuery(): String =
            "UPDATE OR ABORT `setting` SET `id` = ?,`name` = ?,`value` = ?,`url` = ?,`path` = ? WHERE `id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: FontCacheEntry) {
            statement.bindLong(1, entity.id.toLong())
            statement.bindString(2, entity.name)
            statement.bindString(3, entity.urls)
            val url = entity.url
            if (url == null) statement.bindNull(4) else statement.bindString(4, url)
            statement.bindString(5, entity.path)
            // The sixth parameter is the WHERE id, bound to the same value as the first.
            statement.bindLong(6, entity.id.toLong())
        }
    }

    override fun insert(vararg setting: FontCacheEntry) {
        __db.assertNotSuspendingTransaction()
        // Inserting a and b, where b's key already exists, ends the transaction before
        // setTransactionSuccessful, so a is rolled back too.
        __db.beginTransaction()
        try {
            __insertionAdapterOfFontCacheEntry.insert(setting)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    override fun update(vararg setting: FontCacheEntry) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            // handleMultiple returns the number of rows changed, and that count is dropped here.
            __updateAdapterOfFontCacheEntry.handleMultiple(setting)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * A null name is bound as NULL, and "name = NULL" matches no row in SQL, so the result is
     * null. findByUrl behaves the same way.
     */
    override fun findByName(name: String?): FontCacheEntry? =
        findOne("select * from setting where name = ?", name)

    override fun findByUrl(url: String?): FontCacheEntry? =
        findOne("select * from setting where url = ?", url)

    private fun findOne(sql: String, arg: String?): FontCacheEntry? {
        // The statement comes from Room's pool and is released in the finally block, even when the
        // query throws.
        val _statement = RoomSQLiteQuery.acquire(sql, 1)
        if (arg == null) _statement.bindNull(1) else _statement.bindString(1, arg)
        __db.assertNotSuspendingTransaction()
        try {
            // Passes no cancellation signal, and use closes the cursor whether reading succeeds or
            // throws.
            return query(__db, _statement, false, null).use { _cursor -> readFirst(_cursor) }
        } finally {
            _statement.release()
        }
    }

    private fun readFirst(_cursor: Cursor): FontCacheEntry? {
        // Column indices are looked up before the row check, so a missing column throws even when
        // no row matches.
        val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
        val _cursorIndexOfName = getColumnIndexOrThrow(_cursor, "name")
        val _cursorIndexOfValue = getColumnIndexOrThrow(_cursor, "value")
        val _cursorIndexOfUrl = getColumnIndexOrThrow(_cursor, "url")
        val _cursorIndexOfPath = getColumnIndexOrThrow(_cursor, "path")
        // An empty result gives null, and any rows after the first are ignored.
        if (!_cursor.moveToFirst()) {
            return null
        }
        val result = FontCacheEntry()
        result.id = _cursor.getInt(_cursorIndexOfId)
        result.name = _cursor.getString(_cursorIndexOfName)
        result.urls = _cursor.getString(_cursorIndexOfValue)
        // A NULL url column becomes null.
        result.url = if (_cursor.isNull(_cursorIndexOfUrl)) null else _cursor.getString(_cursorIndexOfUrl)
        result.path = _cursor.getString(_cursorIndexOfPath)
        return result
    }
}
