/*
 * Builds and checks the SQLite schema Room expects for four tables, and hands out one lazily made
 * DAO of each kind. createOpenHelper wraps a RoomOpenHelper delegate whose hooks Room runs as the
 * file opens: createAllTables for a new file, dropAllTables on a destructive migration,
 * onValidateSchema after a migration. The identity hash written into room_master_table is the same
 * one given to RoomOpenHelper, so the CREATE statements, the expected tables and the hash must
 * change together.
 */
package com.syvavan.clip.module.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.database.CacheDao
import app.database.CartoonDraftDao
import app.database.SubtitleConfigDao
import app.database.VideoConfigDao

/**
 * The implementation Room.databaseBuilder finds for AppDatabase (drafts DB "appvideo_v3", version 4),
 * in the shape Room's annotation processor gives: the tables of the four entities, their check after
 * a migration, and one DAO of each kind per database.
 */
class AppDatabase_Impl : AppDatabase() {
    /**
     * by lazy makes each DAO once, on first use, and hands the same one out afterwards; each DAO
     * is given this database.
     */
    private val _fileDao by lazy { CartoonDraftDao(this) }
    private val _subtitleConfigDao by lazy { SubtitleConfigDao(this) }
    private val _videoConfigDao by lazy { VideoConfigDao(this) }
    private val _cacheDao by lazy { CacheDao(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // 4 is the schema version; a file at another version makes Room run migrations or rebuild
        // the tables.
        val openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(4) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // Types, NOT NULL flags and the primary key here must match the expected tables in
                // onValidateSchema, or validation after a migration fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CartoonDraftWrapper` (`title` TEXT, `type` INTEGER NOT NULL, `draft` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `extInfo` TEXT, `taskId` TEXT, `displayId` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `works_info_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` TEXT NOT NULL, `info` TEXT, `original` TEXT, `local` TEXT, `config` TEXT, `remark` TEXT)")
                // Here id has no NOT NULL, unlike the first two tables, and its expected column
                // says notNull false to match.
                db.execSQL("CREATE TABLE IF NOT EXISTS `SubtitleConfigEntity_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `workId` TEXT, `subtitle` TEXT, `head` TEXT)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `VideoConfigEntity_table` (`workId` TEXT, `blurConfig` TEXT, `backgroundConfig` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT)")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Row 42 holds the identity hash Room reads on open to tell whether the file's
                // schema is this one.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                for (table in TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `$table`")
                }
                // Callbacks hear of the destructive migration only after every table is gone.
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The open database is kept for Room, and the invalidation tracker is set up on it
                // before the user callbacks run.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                // Room's FTS sync triggers are removed before migrations run; none of these four
                // tables is a full-text table.
                dropFtsSyncTriggers(db)
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // The expected shape of each table; a last argument of 1 marks the primary key,
                // and TableInfo equality compares names, types, nullability and key position.
                val expected = listOf(
                    table("CartoonDraftWrapper", column("title", "TEXT", false), column("type", "INTEGER", true),
                        column("draft", "TEXT", false), column("createdAt", "INTEGER", true),
                        column("updatedAt", "INTEGER", true), column("extInfo", "TEXT", false),
                        column("taskId", "TEXT", false), column("displayId", "TEXT", true), column("id", "INTEGER", true, 1)),
                    table("works_info_table", column("id", "INTEGER", true, 1), column("taskId", "TEXT", true),
                        column("info", "TEXT", false), column("original", "TEXT", false), column("local", "TEXT", false),
                        column("config", "TEXT", false), column("remark", "TEXT", false)),
                    table("SubtitleConfigEntity_table", column("id", "INTEGER", false, 1), column("workId", "TEXT", false),
                        column("subtitle", "TEXT", false), column("head", "TEXT", false)),
                    table("VideoConfigEntity_table", column("workId", "TEXT", false), column("blurConfig", "TEXT", false),
                        column("backgroundConfig", "TEXT", false), column("id", "INTEGER", false, 1)),
                )
                // Tables are checked in order and the first mismatch ends the check with a message
                // holding both shapes, which Room reports as an error.
                for (info in expected) {
                    val existing = TableInfo.read(db, info.name)
                    if (info != existing) {
                        return RoomOpenHelper.ValidationResult(false, "${info.name}.\n Expected:\n$info\n Found:\n$existing")
                    }
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        // The helper opens config.name with the RoomOpenHelper as its callback, so the delegate
        // runs inside SQLite's create, upgrade and open.
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name).callback(openCallback).build()
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    /**
     * No shadow tables or views are tracked; the tracker watches the four table names only.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(0), HashMap(0), *TABLES)

    override fun clearAllTables() {
        // Deleting and vacuuming block, so a call from the main thread throws.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            // All deletes run in one transaction, so a failure part way leaves every table as it
            // was.
            beginTransaction()
            for (table in TABLES) {
                db.execSQL("DELETE FROM `$table`")
            }
            setTransactionSuccessful()
        } finally {
            endTransaction()
            // After the transaction ends, a full WAL checkpoint writes the deletes into the main
            // file; VACUUM, which cannot run inside a transaction, then shrinks it.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    override fun getFileDao(): CartoonDraftDao = _fileDao

    override fun subtitleConfigDao(): SubtitleConfigDao = _subtitleConfigDao

    override fun videoConfigDao(): VideoConfigDao = _videoConfigDao

    override fun cacheDao(): CacheDao = _cacheDao

    private companion object {
        const val IDENTITY_HASH = "ea174ab2daac9e570afe831b05bb4257"
        val TABLES = arrayOf("CartoonDraftWrapper", "works_info_table", "SubtitleConfigEntity_table", "VideoConfigEntity_table")

        /**
         * primaryKeyPosition 0 means the column is not part of the key; every column is marked as
         * made from an entity.
         */
        fun column(name: String, type: String, notNull: Boolean, primaryKeyPosition: Int = 0) =
            TableInfo.Column(name, type, notNull, primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY)

        /**
         * Tables are built with no foreign keys or indices, matching what createAllTables makes.
         */
        fun table(name: String, vararg columns: TableInfo.Column) =
            TableInfo(name, columns.associateBy { it.name }, HashSet(), HashSet())
    }
}
