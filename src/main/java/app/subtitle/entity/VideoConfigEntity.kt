package app.subtitle.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "VideoConfigEntity_table")
data class VideoConfigEntity(
    @JvmField var workId: String?, //作品ID
    @JvmField var blurConfig: String?, //毛玻璃 背景配置
    @JvmField var backgroundConfig: String? //背景颜色配置
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore layer. Null until the
     * row is stored, so the database gives a new row its own id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    @JvmField
    var layer: Int? = null
}
