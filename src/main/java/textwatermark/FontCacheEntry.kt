/*
 * A Room entity that maps five properties onto the setting table's columns.
 */
package textwatermark

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the setting table in video.db: a named setting (name "LocalMusic" keeps the used music
 * urls joined by "|" in value) or a downloaded font (its url and the file path it was saved to).
 */
@Entity(tableName = "setting")
class FontCacheEntry {
    /**
     * When id is left at 0, the DAO's insert lets the database choose the key.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var name: String = ""
    /**
     * The Kotlin property urls is stored in the column named value.
     */
    @ColumnInfo(name = "value")
    var urls: String = ""
    var url: String? = null
    var path: String = ""
}
