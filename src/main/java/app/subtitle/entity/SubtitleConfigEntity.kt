/*
 * Room row tying a work id to its subtitle and head strings; a null id lets Room generate one.
 */
package app.subtitle.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "SubtitleConfigEntity_table")
data class SubtitleConfigEntity(
    @PrimaryKey(autoGenerate = true)
    @JvmField val id: Int?,
    @JvmField val workId: String?,
    /**
     * 字幕样式
     */
    @JvmField var subtitle: String?,
    @JvmField var head: String?
)
