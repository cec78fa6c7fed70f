package com.syvavan.clip.module.database

import androidx.room.Database
import androidx.room.RoomDatabase
import app.database.CacheDao
import app.database.CartoonDraftDao
import app.database.SubtitleConfigDao
import app.database.VideoConfigDao
import app.subtitle.entity.CartoonDraftWrapper
import app.subtitle.entity.SubtitleConfigEntity
import app.subtitle.entity.VideoConfigEntity
import app.subtitle.entity.WorksInfoEntity

/**
 * AppDatabase_Impl is the implementation, in the shape Room's annotation processor gives. Each
 * accessor returns the DAO type it declares, whatever its name says.
 */
@Database(
  entities = [CartoonDraftWrapper::class, WorksInfoEntity::class, SubtitleConfigEntity::class, VideoConfigEntity::class],
  version = 4, exportSchema = false
)
abstract class AppDatabase: RoomDatabase() {
  abstract fun getFileDao():CartoonDraftDao
  abstract fun subtitleConfigDao():SubtitleConfigDao
  abstract fun videoConfigDao():VideoConfigDao
  abstract fun cacheDao():CacheDao
}
