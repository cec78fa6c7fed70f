/*
 * Lazily builds the Room database video.db with both migrations and caches it in
 * VideoDatabase.instance. The cache is checked again inside a synchronized block before building.
 * The application context is used, so the cached database holds no activity.
 */
package textwatermark

import android.content.Context
import androidx.room.Room
import com.syvavan.clip.module.widget.textwatermark.VideoDatabase

class VideoDatabaseProvider {

    public fun getDatabase(context: Context): VideoDatabase {
        return VideoDatabase.instance ?: synchronized(this) {
            VideoDatabase.instance ?: Room.databaseBuilder(
                context.applicationContext,
                VideoDatabase::class.java, "video.db"
            ).addMigrations(VideoDatabase.migration1To2, VideoDatabase.migration2To3).build(
            )
                .also { VideoDatabase.instance = it }
        }
    }

}
