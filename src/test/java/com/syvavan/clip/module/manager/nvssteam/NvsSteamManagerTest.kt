/*
 * Tests NvsSteamManager's segment ranges, scene splitting and merging on a real streaming engine.
 * Each test gets a FlutterHost and a media folder in its cache, and the engine is closed after
 * every test so the next one starts it afresh. Results arrive through callbacks that the code
 * waits for with runUntil, which keeps the main looper running until the expected callback has
 * fired.
 */
package com.syvavan.clip.module.manager.nvssteam

import android.os.Looper
import com.meicam.sdk.NvsStreamingContext
import com.syvavan.clip.module.bean.SceneInfo
import com.syvavan.clip.module.bean.VideoSegmentInfo
import com.syvavan.host.FlutterHost
import com.syvavan.host.HostExample
import com.syvavan.host.TestMedia
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NvsSteamManagerTest {
    private lateinit var host: FlutterHost
    private lateinit var dir: File

    @Before
    fun start() {
        host = FlutterHost()
        dir = File(host.app.cacheDir, "media")
    }

    @After
    fun stopEngine() = NvsStreamingContext.close()

    /**
     * Checks done() in a loop, running pending main-looper tasks and sleeping 20 ms between
     * checks, for at most 30 seconds. It returns quietly on timeout, so the asserts after it
     * report the failure.
     */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aSegmentEndsAtItsEndTimeElseAfterItsDurationElseAtTheFileEnd() {
        // A set end time is used as is: 500 to 2500. With end 0 the end is start plus duration:
        // 500 + 1200 = 1700. With neither, the range ends at 0.
        assertEquals(500L to 2500L, NvsSteamManager.segmentRange(VideoSegmentInfo("v.mp4", 500, 2500, 9000.0)))
        assertEquals(500L to 1700L, NvsSteamManager.segmentRange(VideoSegmentInfo("v.mp4", 500, 0, 1200.0)))
        assertEquals(500L to 0L, NvsSteamManager.segmentRange(VideoSegmentInfo("v.mp4", 500, 0, 0.0)))
    }

    @Test
    fun aSceneIsCutAtTheVideoEndAndOneBeyondItFailsWhileTheOthersAreWritten() {
        // A 3-second video: scene 0 (0 to 1000 ms) lies inside it, scene 1 (2500 to 9000) starts
        // inside and runs past the end, and scene 2 (5000 to 6000) starts after the end.
        val input = TestMedia.video(File(dir, "in.mp4"), 3.0)
        val finished = mutableListOf<Pair<Int, String>>()
        val failed = mutableListOf<Int>()
        var all: List<String>? = null

        NvsSteamManager().splitVideoIntoScenes(
            input.path, listOf(SceneInfo(0, 1000), SceneInfo(2500, 9000), SceneInfo(5000, 6000)),
            { i, path -> finished.add(i to path) }, { all = it }, { failed.add(it) }
        )
        runUntil { all != null }

        // Only scenes 0 and 1 finish, and the index passed is the scene's position in the list.
        assertEquals(listOf(0, 1), finished.map { it.first })
        val engine = NvsStreamingContext.getInstance()
        // Durations here are in microseconds. The second scene must last from 2.5 s to the video's
        // real end, within 40 ms, so it is cut at the file end rather than at 9000 ms.
        val rest = engine.getAVFileInfo(input.path).duration - 2_500_000
        assertEquals(rest.toDouble(), engine.getAVFileInfo(finished[1].second).duration.toDouble(), 40_000.0)
        // Scene 2 goes to the failure callback, and the all-done callback still fires with the
        // written scenes' paths, in order.
        assertEquals(listOf(2), failed)
        assertEquals(finished.map { it.second }, all)
    }

    @Test
    fun mergingUnderAMissingAudioFileFailsWithoutWriting() {
        val video = TestMedia.video(File(dir, "v.mp4"), 2.0)
        var error: String? = null
        var output: String? = null

        // Uses the shared getInstance() manager here, while the splitting test uses a fresh
        // instance.
        NvsSteamManager.getInstance().mergeVideoSegmentsWithAudio(
            listOf(VideoSegmentInfo(video.path, 0, 1000, 1000.0)), File(dir, "none.m4a").path,
            {}, { output = it }, { error = it }
        )
        // Waits for either callback, so a merge that wrongly succeeds also ends the wait and then
        // fails at the error check.
        runUntil { error != null || output != null }

        // The error names the missing audio file, and no output path is reported.
        assertTrue(error!!.contains("none.m4a"))
        assertEquals(null, output)
    }
}
