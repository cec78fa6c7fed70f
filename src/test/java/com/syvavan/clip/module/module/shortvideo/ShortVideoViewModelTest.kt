/*
 * Runs ShortVideoViewModel's analysis directly, with no screen. First the video is prepared
 * through disVideoData, then analyzePlot produces speakers and lines. Each StateLiveData is
 * observed until it leaves the loading state. The test then checks the result's speakers and
 * lines, the step 1 stored under the new task id, and the draft row written to Room.
 */
package com.syvavan.clip.module.module.shortvideo

import android.os.Looper
import app.network.TestBackend
import app.repository.CartoonDraftRepository
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.utils.SPUtils
import com.syvavan.clip.module.bean.ShortVideoData
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.host.TestMedia
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The original short video's plot analysis, as RoleFragment runs it on the trimmed video (step 0). */
@RunWith(RobolectricTestRunner::class)
class ShortVideoViewModelTest {

    /**
     * Every emitted state is recorded. The loop stops at the first state that is not loading, or
     * after 30 s; if no state arrived at all, last!! throws.
     */
    private fun <T> awaitEnd(liveData: StateLiveData<T>): StateData<T> {
        var last: StateData<T>? = null
        liveData.observeForever { last = it }
        val end = System.currentTimeMillis() + 30_000
        while ((last == null || last!!.isLoading) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        return last!!
    }

    /** The video's sound is uploaded, turned into lines (polled), and a task made with the speakers and lines. */
    @Test
    fun thePlotIsAnalysedFromTheVideo() {
        TestBackend.start().grantPoints(10)
        val app = RuntimeEnvironment.getApplication()
        // The NvsSteamManager instance is created at 320 x 240 before the analysis and destroyed
        // at the end, so no engine is left for the next test.
        NvsSteamManager.getInstance().create(app, 320, 240)
        val video = TestMedia.video(File(app.cacheDir, "media/short.mp4"), 13.0).path
        val vm = ShortVideoViewModel()

        // The span is given in milliseconds here, 0 to 12000.
        vm.disVideoData("uid", video, null, 0L, 12000L, null)
        assertTrue(awaitEnd(vm.videoLiveData).isSuccess)
        // The same span is given in microseconds here: 12_000_000 is 12 s. A WeakReference to null
        // passes no host.
        vm.analyzePlot(WeakReference(null), video, 0L, 12_000_000L, null, null, null)
        val state = awaitEnd(vm.shortVideoLiveData)
        // If the analysis fails, state.error becomes the assertion's message.
        assertTrue(state.error, state.isSuccess)

        val data: ShortVideoData = state.data!!
        assertEquals(setOf("1", "2", "无角色"), data.speakMap!!.keys)
        assertEquals(4, data.plotData!!.size)
        assertTrue(data.plotData!![0].text.startsWith("Line 1"))
        val taskId = data.taskId!!
        // A new task is stored at step 1, read with a default of 0.
        assertEquals(1, SPUtils.get(taskId, 0))
        // Room rejects queries on the main thread by default, so the lookup runs on a separate
        // thread. get() blocks until the query returns.
        val stored = Executors.newSingleThreadExecutor().submit<String?> {
            CartoonDraftRepository.getInstance().database.cacheDao().findByTaskId(taskId)?.info
        }.get()
        assertNotNull(stored)
        NvsSteamManager.getInstance().destroy()
    }
}
