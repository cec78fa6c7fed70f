/*
 * Builds a CartoonDraft from JSON around a generated 3 s video and hands it to
 * VideoEditingViewModelV2. It checks that the engine's timeline gets one clip, that the title
 * given to saveTitle reaches the Room draft stored under the task id, and that saveWorkInfoToLocal
 * reports success. The engine is destroyed and recreated at 320x240 first so the timeline belongs
 * to this test, and it is destroyed again at the end. The saves finish off the test thread, so
 * both are polled against one shared 10 s deadline.
 */
package com.syvavan.clip.module.ui.videoeditingv2

import android.os.Looper
import app.repository.CartoonDraftRepository
import com.google.gson.Gson
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.host.TestMedia
import java.io.File
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The V2 editors' view model: a draft builds the engine's timeline and is saved, with a new title, under its task id. */
@RunWith(RobolectricTestRunner::class)
class VideoEditingViewModelV2Test {

    /** Room refuses the main thread. */
    private fun stored(taskId: String) = Executors.newSingleThreadExecutor().submit<CartoonDraft?> {
        // A missing row gives null; otherwise the draft is parsed from the row's original JSON.
        CartoonDraftRepository.getInstance().database.cacheDao().findByTaskId(taskId)
            ?.let { Gson().fromJson(it.original, CartoonDraft::class.java) }
    }.get()

    @Test
    fun aDraftBuildsTheTimelineAndIsSavedWithItsNewTitle() {
        val app = RuntimeEnvironment.getApplication()
        val manager = NvsSteamManager.getInstance()
        manager.destroy()
        manager.create(app, 320, 240)
        val video = TestMedia.video(File(app.cacheDir, "media/v2.mp4"), 3.0).path
        val draft = Gson().fromJson("""{"taskId":"v2-task","title":"Fox","audioPath":"",
            "imgList":[{"path":"$video","type":1,"duration":3}]}""", CartoonDraft::class.java)

        val vm = VideoEditingViewModelV2()
        vm.setVideoEditingData(draft)
        // The single image-list entry of type 1 must become exactly one clip on track 0.
        assertEquals(1, manager.timeline!!.getVideoTrackByIndex(0).clipCount)

        vm.saveTitle("Night fox")
        val end = System.currentTimeMillis() + 10_000
        while (stored("v2-task")?.title != "Night fox" && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals("Night fox", stored("v2-task")?.title)

        var saved = false
        vm.saveWorkInfoToLocal("v2-task").observeForever { saved = it.isSuccess }
        // The result may be delivered through the main looper, so the looper is idled on each pass
        // or the observer might never run.
        while (!saved && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(saved)
        manager.destroy()
    }
}
