package montage

import android.content.Context
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import com.syvavan.host.TestMedia
import java.io.File
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata
import org.robolectric.shadows.util.DataSource.toDataSource

/** The montage's videoContent: one speaker and two lines. */
const val MONTAGE_PLOT = """{"speakList":[{"speakId":"s1","speakName":"Fox"}],"contentList":[
    {"speakId":"s1","text":"A fox wakes.","start_time":0,"end_time":2500},
    {"speakId":"s1","text":"It crosses the river.","start_time":2500,"end_time":4000}]}"""

/**
 * Two 2 s videos [names] for a montage; Android's metadata retriever (Robolectric's, which knows none by itself) is
 * told their facts.
 */
fun montageVideos(app: Context, vararg names: String) = names.map { TestMedia.video(File(app.cacheDir, "media/$it.mp4"), 2.0).path }
    .onEach { v ->
        mapOf(METADATA_KEY_DURATION to "2000", METADATA_KEY_VIDEO_WIDTH to "160", METADATA_KEY_VIDEO_HEIGHT to "120")
            .forEach { (k, x) -> addMetadata(toDataSource(v), k, x) }
    }
