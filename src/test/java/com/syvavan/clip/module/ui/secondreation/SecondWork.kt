/*
 * Supplies the second-creation tests with one fixed work. extras() builds the Bundle the screen is
 * started with, save() pushes that Bundle through VideoSecondRationViewModel and stores the result
 * under a task id, stored() reads the JSON back, and waitFor polls the main looper for results
 * that arrive later. save and stored run their database work on a separate thread and block until
 * it ends.
 */
package com.syvavan.clip.module.ui.secondreation

import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Looper
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.host.TestMedia
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** A second-creation work as FilmRecreateEdit hands it over: a video, its speakers and lines, the narrator. */
object SecondWork {
    fun extras(): Bundle {
        val app = RuntimeEnvironment.getApplication()
        val video = TestMedia.video(File(app.cacheDir, "media/second.mp4"), 3.0).path
        // Android's media reader (Robolectric's) is told the video's size.
        val source = DataSource.toDataSource(video)
        // The metadata is keyed by this path's DataSource, so only a reader opened on the same
        // path sees these sizes.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120")
        return Bundle().apply {
            putString("token", "tok")
            putString("videoPath", video)
            putString("options", "")
            putString("thumbnailPath", "")
            putString("voiceover", """{"name":"Ann","type":"narrator-calm"}""")
            // Times are in milliseconds, and the three lines tile the 3 s video: 0–1000, 1000–2000
            // and 2000–3000.
            putString("videoContent", """{"speakList":[{"speakId":"a","speakName":"Ann"},{"speakId":"b","speakName":"Bob"}],
                "contentList":[{"speakId":"a","text":"Hello","textRewrite":"Hello","start_time":0,"end_time":1000,"index":0},
                {"speakId":"b","text":"Hi","textRewrite":"Hi","start_time":1000,"end_time":2000,"index":1},
                {"speakId":"a","text":"Bye","textRewrite":"Bye","start_time":2000,"end_time":3000,"index":2}]}""")
        }
    }

    /** Stores the work locally under taskId, as the screen does on leaving (after [edit], e.g. its status). */
    fun save(taskId: String, edit: PlayRecreateEdit.() -> Unit = {}) {
        // A fresh view model is used without any activity, so nothing on screen observes the save.
        val vm = VideoSecondRationViewModel()
        val data = vm.parseIntentData(extras())
        // edit runs after parsing and disNarrateData, so it can overwrite fields those steps set,
        // such as status or a clip's background config.
        vm.disNarrateData(data)
        data.edit()
        // saveWorkInfoToLocal is a suspend extension declared in the view model, so it runs inside
        // with(vm) and runBlocking on a worker thread. get() blocks the test until it ends and
        // rethrows any failure wrapped in ExecutionException.
        Executors.newSingleThreadExecutor().submit { runBlocking { with(vm) { data.saveWorkInfoToLocal(taskId) } } }.get()
    }

    /** The stored work's JSON (Room refuses the main thread). */
    fun stored(taskId: String): String? = Executors.newSingleThreadExecutor().submit<String?> {
        // Returns null when nothing is stored under taskId.
        CartoonDraftRepository.getInstance().database.cacheDao().findByTaskId(taskId)?.info
    }.get()

    /**
     * Checks done before each round, then idles the main looper and sleeps 20 ms, until done is
     * true or the seconds have passed. It never fails by itself, so callers assert afterwards.
     */
    fun waitFor(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }
}
