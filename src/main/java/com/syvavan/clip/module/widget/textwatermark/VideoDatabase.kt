/*
 * Room database over FontCacheEntry at schema version 3, exposing SettingDao through videoDao. The
 * companion holds two migration objects, a provider and a volatile instance field; getDatabase
 * hands the work entirely to provider, so how the database is opened and kept depends on that
 * class.
 */
package com.syvavan.clip.module.widget.textwatermark

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import textwatermark.FontCacheEntry
import textwatermark.Migration1To2
import textwatermark.Migration2To3
import textwatermark.SettingDao
import textwatermark.VideoDatabaseProvider

@Database(entities = [FontCacheEntry::class], version = 3, exportSchema = false)
abstract class VideoDatabase : RoomDatabase() {
    abstract fun videoDao(): SettingDao

    companion object {
        @JvmField val migration1To2 = Migration1To2()
        @JvmField val provider = VideoDatabaseProvider()
        @JvmField val migration2To3 = Migration2To3()
        @Volatile @JvmField var instance: VideoDatabase? = null

        /** video.db, opened once through [provider]. */
        @JvmStatic
        fun getDatabase(context: Context): VideoDatabase = provider.getDatabase(context)
    }

}
