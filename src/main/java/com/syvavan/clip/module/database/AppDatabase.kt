package com.syvavan.clip.module.database

import androidx.room.RoomDatabase
import app.database.CacheDao
import app.database.CartoonDraftDao
import app.database.SubtitleConfigDao
import app.database.VideoConfigDao

/**
 * Room generates the implementation. Each accessor returns the DAO type it declares, whatever its
 * name says.
 */
abstract class AppDatabase: RoomDatabase() {
  abstract fun getFileDao():CartoonDraftDao
  abstract fun getTaskDao():SubtitleConfigDao
  abstract fun getSettingDao():VideoConfigDao
  abstract fun getCacheDao():CacheDao
}
