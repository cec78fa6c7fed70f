/*
 * Robolectric tests for VideoEditorPlugin's exportVideo call. The call answers "started" at once
 * and reports progress and its outcome later as callbacks on the host, which runUntilCallback
 * waits for. Test media are generated in a media folder under the cache, and the streaming engine
 * is closed after each test so the next one starts it afresh.
 */
package com.syvavan.tuiwen.plugin

import com.meicam.sdk.NvsStreamingContext
import com.syvavan.host.FlutterHost
import com.syvavan.host.HostExample
import com.syvavan.host.Reply
import com.syvavan.host.TestMedia
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoEditorPluginTest {
    private val channel = "video_editor/method"
    private lateinit var host: FlutterHost
    private lateinit var dir: File

    @Before
    fun attach() {
        host = FlutterHost()
        host.attach(VideoEditorPlugin())
        dir = File(host.app.cacheDir, "media")
    }

    @After
    fun stopEngine() = NvsStreamingContext.close()

    /**
     * startTime and endTime are in milliseconds, and duration is their difference as a Double, so
     * 500 to 2500 gives 2000.0.
     */
    private fun segment(path: File, start: Long, end: Long) =
        mapOf("videoPath" to path.path, "startTime" to start, "endTime" to end, "duration" to (end - start).toDouble())

    @Test
    fun exportVideoJoinsTheSegmentsUnderTheAudioAndReportsThePath() {
        val a = TestMedia.video(File(dir, "a.mp4"), 4.0)
        val b = TestMedia.video(File(dir, "b.mp4"), 3.0)
        val voice = TestMedia.audio(File(dir, "voice.m4a"), 6.0)
        val args = mapOf("videoSegments" to listOf(segment(a, 500, 2500), segment(b, 1000, 2000)), "audioPath" to voice.path)

        assertEquals(listOf(Reply("success", "started")), host.send(channel, "exportVideo", args))
        assertTrue(host.runUntilCallback("onExportCompleted", 30_000))

        val path = host.callbacks.single { it.method == "onExportCompleted" }.arguments as String
        val info = NvsStreamingContext.getInstance().getAVFileInfo(path)
        // Segments of 2000 ms and 1000 ms join to 3 s, which getAVFileInfo reports as 3,000,000
        // µs; 40 ms of slack allows for cuts at frame boundaries.
        assertEquals(3_000_000.0, info.duration.toDouble(), 40_000.0)
        // The last progress callback must carry 100.
        assertEquals(100, host.callbacks.last { it.method == "onProgressUpdate" }.arguments)
    }

    @Test
    fun exportVideoOfAMissingFileFails() {
        // The segment points at a file that was never created, and audioPath is empty.
        val args = mapOf("videoSegments" to listOf(segment(File(dir, "none.mp4"), 0, 1000)), "audioPath" to "")

        host.send(channel, "exportVideo", args)

        // Failure is reported through onExportFailed within five seconds, and no completion
        // callback may follow.
        assertTrue(host.runUntilCallback("onExportFailed", 5_000))
        assertTrue(host.callbacks.none { it.method == "onExportCompleted" })
    }
}
