/*
 * Room row holding one cartoon draft with its timestamps and ids.
 */
package app.subtitle.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class CartoonDraftWrapper(
    @JvmField val title: String?,
    @JvmField val type: Int,
    @JvmField var draft: String?,
    @JvmField val createdAt: Long,
    @JvmField var updatedAt: Long,
    @JvmField val extInfo: String?,
    @JvmField val taskId: String?,
    @JvmField val displayId: String,
) {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    @JvmField
    var syncedAt: Long = 0
}
