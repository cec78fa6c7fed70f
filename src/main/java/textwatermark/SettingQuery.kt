/*
 * Reads the setting row named LocalMusic through a pooled Room statement on the caller's thread.
 * It maps that row to a FontCacheEntry, or returns null if no such row exists.
 */
package textwatermark

import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

object SettingQuery {	
	
	
	fun loadLocalMusicSetting(settingDao: SettingDao): FontCacheEntry? {
	
		val sql = "select * from setting where name = ?"
		// The statement has one bind slot, for the name. The pooled statement is given back in the
		// finally block even when the read throws.
		val _statement = RoomSQLiteQuery.acquire(sql, 1)
		var _argIndex = 1
		_statement.bindString(_argIndex, "LocalMusic")
		
		// Room's check throws if this blocking read is made inside a suspending transaction.
		settingDao.database.assertNotSuspendingTransaction()
		try {
			return query(settingDao.database, _statement, false, null)
				.use { _cursor ->
					
					val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
					val _cursorIndexOfName = getColumnIndexOrThrow(_cursor, "name")
					val _cursorIndexOfValue = getColumnIndexOrThrow(_cursor, "value")
					
					var result:FontCacheEntry? = null
					
					
					// Only the first matching row is read, and with none the result stays null.
					if(_cursor.moveToFirst()) {
						
						result = FontCacheEntry()
						
						with(result) {
							
							this.id  = _cursor.getInt(_cursorIndexOfId)
							// name and value are non-null on the entity, a NULL column fails here
							this.name = (if(_cursor.isNull(_cursorIndexOfName)) 
							null else _cursor.getString(_cursorIndexOfName))!!
							
							// The value column is stored in urls.
							this.urls  = (if(_cursor.isNull(_cursorIndexOfValue)) null else _cursor.getString(_cursorIndexOfValue))!!
						}
					}
					
					result
				}
		} finally {
			_statement.release()
		}
	}
	
}
