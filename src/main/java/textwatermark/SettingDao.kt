package textwatermark

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Update

@Dao
abstract class SettingDao(val database: RoomDatabase) {
    @Insert
    abstract fun insert(vararg setting: FontCacheEntry)

    @Update
    abstract fun update(vararg setting: FontCacheEntry)

    /**
     * Returns null when no setting row has this name.
     */
    @Query("select * from setting where name = :name")
    abstract fun findByName(name:String?): FontCacheEntry?

    /** The downloaded font row of this url, or null. */
    @Query("select * from setting where url = :url")
    abstract fun findByUrl(url: String?): FontCacheEntry?

    /** The row of the used background music ("LocalMusic"), or null. */
    fun getBgmLocalData(): FontCacheEntry? = SettingQuery.loadLocalMusicSetting(this)
}
