package montage

import android.content.Context
import com.syvavan.host.HostExample
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** The montage's videoContent: one speaker and two lines, each as long as a 2 s video: the second starts where the first video ends. */
const val MONTAGE_PLOT = """{"speakList":[{"speakId":"s1","speakName":"Fox"}],"contentList":[
    {"speakId":"s1","text":"A fox wakes.","start_time":0,"end_time":2000},
    {"speakId":"s1","text":"It crosses the river.","start_time":2000,"end_time":4000}]}"""

/** Two 2 s videos [names] for a montage, made (and their facts told to the metadata retriever) as the host example does. */
fun montageVideos(app: Context, vararg names: String) = names.map { File(app.cacheDir, "media/$it.mp4").path }
    .also { paths -> HostExample.makeMedia(JSONArray(paths.map { JSONObject(mapOf("path" to it, "seconds" to 2.0)) })) }
