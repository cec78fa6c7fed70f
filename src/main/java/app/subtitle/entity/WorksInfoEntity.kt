package app.subtitle.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The taskId-only constructor sets id to 0 and every nullable field to null.
 */
@Entity(tableName = "works_info_table")
data class WorksInfoEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    @JvmField val worksId: Long,
    @JvmField val taskId: String, // (NN)
    @JvmField var info: String?, // (可空)
    @JvmField var original: String?, // (可空)
    @JvmField val local: String?, // (可空)
    @JvmField var config: String?, // (可空)
    // 备注: the work info the server last reported
    @ColumnInfo(name = "remark")
    @JvmField var workInfo: String? // (可空)
) {
    //自定义构造参数
    constructor(taskId: String) : this(
        0, taskId, null, null, null, null, null
    )
}
