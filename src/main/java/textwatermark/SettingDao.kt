package textwatermark

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
abstract class SettingDao{
    @Insert
    abstract fun insert(vararg setting: MusicItemListener)

    @Update
    abstract fun update(vararg setting: MusicItemListener)

    /**
     * Returns null when no setting row has this name.
     */
    @Query("select * from setting where name = :name")
    abstract fun findByName(name:String?): MusicItemListener?
}
