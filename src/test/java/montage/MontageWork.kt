/*
 * Gives the montage tests their shared inputs and one wait on HotMontageActivity. montageVideos
 * turns each name into <cacheDir>/media/<name>.mp4 and passes HostExample.makeMedia one JSON array
 * of {path, seconds: 2.0} entries. For names "a" and "b" that is two 2.0 s entries, and the paths
 * come back in name order. awaitWipeOffSetting polls through idleUntil and takes its condition
 * from the screen's step.
 */
package montage

import android.content.Context
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.module.hotmontage.HotMontageActivity
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.host.HostExample
import java.io.File
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject
import redraw.idleUntil

/** The montage's videoContent: one speaker and two lines, each as long as a 2 s video: the second starts where the first video ends. */
const val MONTAGE_PLOT = """{"speakList":[{"speakId":"s1","speakName":"Fox"}],"contentList":[
    {"speakId":"s1","text":"A fox wakes.","start_time":0,"end_time":2000},
    {"speakId":"s1","text":"It crosses the river.","start_time":2000,"end_time":4000}]}"""

/** Two 2 s videos [names] for a montage, made (and their facts told to the metadata retriever) as the host example does. */
fun montageVideos(app: Context, vararg names: String) = names.map { File(app.cacheDir, "media/$it.mp4").path }
    .also { paths -> HostExample.makeMedia(JSONArray(paths.map { JSONObject(mapOf("path" to it, "seconds" to 2.0)) })) }

/**
 * A single thread runs the draft lookups one at a time and off the test's thread. Under
 * Robolectric that thread is the main looper's, and Room by default refuses queries there.
 */
private val database = Executors.newSingleThreadExecutor()

/**
 * Waits, as a person waits for the screen to be ready, for the montage's wipe-off setting: on step 1 until it is
 * stored with the work (step 2 reads it from there), on step 2 until the screen has it.
 */
fun HotMontageActivity.awaitWipeOffSetting() = idleUntil {
    // Each poll round either reads the screen's field or submits one lookup and blocks on get().
    // On step 1 every 20 ms round therefore costs one query.
    if (step == 2) wipeOffCaptionUI.blurConfig2 != null else database.submit<Boolean> {
        // A task id with no stored row counts as not ready, and so does a config without
        // videoWipeOffConfig. In both cases the round is false and idleUntil keeps polling.
        val config = CartoonDraftRepository.getInstance().database.cacheDao().findByTaskId(nvsSteamViewModel.taskId)?.config
        GsonUtil.fromJson(config, JalleDexConfig::class.java)?.videoWipeOffConfig != null
    }.get()
}
