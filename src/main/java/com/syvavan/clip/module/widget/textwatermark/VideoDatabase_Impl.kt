/*
 * Tells Room how to create, check and wipe the one-table database behind SettingDao.
 * createOpenHelper wraps a RoomOpenHelper delegate whose callbacks build the setting table, drop
 * it on a destructive migration and check its columns after a migration. The identity hash written
 * at creation is compared with the same constant on later opens. clearAllTables empties the table
 * off the main thread.
 */
package com.syvavan.clip.module.widget.textwatermark

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import textwatermark.SettingDao
import textwatermark.SettingDao_Impl

/**
 * The implementation Room.databaseBuilder finds for VideoDatabase (video.db, version 3), in the shape
 * Room's annotation processor gives: the setting table, its check after a migration, and one
 * SettingDao per database.
 */
class VideoDatabase_Impl : VideoDatabase() {
    /**
     * Built on the first videoDao call and reused after that.
     */
    private val _settingDao by lazy { SettingDao_Impl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // 3 is the schema version RoomOpenHelper checks against the file to choose between
        // creating, migrating or simply opening it.
        val openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(3) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL, `url` TEXT, `path` TEXT NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Records this schema's hash in Room's master table; later opens compare it with
                // the IDENTITY_HASH passed below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `setting`")
                // Callbacks learn of a destructive migration only after the table is gone.
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // Stores the open database, then starts invalidation tracking on it before the
                // user callbacks run.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                dropFtsSyncTriggers(db)
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // The expected shape is the name, type, not-null flag and primary-key position of
                // each column, with no foreign keys or indices.
                val columns = listOf(
                    TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY),
                    TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                ).associateBy { it.name }
                val info = TableInfo("setting", columns, HashSet(), HashSet())
                val existing = TableInfo.read(db, "setting")
                // Any difference in columns fails validation, and the message shows both shapes.
                if (info != existing) {
                    return RoomOpenHelper.ValidationResult(false, "setting(textwatermark.FontCacheEntry).\n Expected:\n$info\n Found:\n$existing")
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name).callback(openCallback).build()
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    /**
     * Tracks changes to the setting table only, with no shadow tables or views.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(0), HashMap(0), "setting")

    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            db.execSQL("DELETE FROM `setting`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
            // The checkpoint and VACUUM run even if the delete failed; VACUUM is skipped inside an
            // outer transaction because SQLite refuses it there.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    override fun videoDao(): SettingDao = _settingDao

    private companion object {
        const val IDENTITY_HASH = "3e276558ed701f28c118724e57991278"
    }
}
