package com.syvavan.clip.module.widget.textwatermark

import androidx.room.RoomDatabase
import textwatermark.Migration1To2
import textwatermark.Migration2To3
import textwatermark.SettingDao
import textwatermark.VideoDatabaseProvider

abstract class VideoDatabase : RoomDatabase() {
    abstract fun videoDao(): SettingDao

    companion object {
        /**
         * Each holder is created once with the class and shared by every user of this database.
         */
        @JvmField val migration = Migration1To2()
        @JvmField val converter = VideoDatabaseProvider()
        @JvmField val typeConverters = Migration2To3()
        /**
         * Volatile so an instance written on one thread is seen by readers on other threads.
         */
        @Volatile @JvmField var instance: VideoDatabase? = null

    }

}
