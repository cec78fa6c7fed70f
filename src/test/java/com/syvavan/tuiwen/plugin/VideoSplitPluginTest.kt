/*
 * Robolectric tests for VideoSplitPlugin's splitVideo call. It answers "start", then writes one
 * file per scene and reports each scene by index through onSegmentFinished or onSegmentFailed. It
 * ends with a single onAllFinished carrying the list of written paths. The streaming engine is
 * closed after each test.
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
class VideoSplitPluginTest {
    private val channel = "video_split/method"
    private lateinit var host: FlutterHost

    @Before
    fun attach() {
        host = FlutterHost()
        host.attach(VideoSplitPlugin())
    }

    @After
    fun stopEngine() = NvsStreamingContext.close()

    /**
     * Scene bounds are given in milliseconds.
     */
    private fun scene(start: Long, end: Long) = mapOf("startTimeMs" to start, "endTimeMs" to end)

    /**
     * Collects the arguments of every callback recorded for one method, in arrival order.
     */
    private fun calls(method: String) = host.callbacks.filter { it.method == method }.map { it.arguments }

    @Test
    fun splitVideoWritesEachSceneAndReportsIt() {
        val input = TestMedia.video(File(host.app.cacheDir, "media/in.mp4"), 4.0)
        // A 4 s input is cut into scenes of 1.0 s, 1.2 s and 1.8 s that together cover it.
        val args = mapOf("inputPath" to input.path, "scenes" to listOf(scene(0, 1000), scene(1000, 2200), scene(2200, 4000)))

        assertEquals(listOf(Reply("success", "start")), host.send(channel, "splitVideo", args))
        assertTrue(host.runUntilCallback("onAllFinished", 30_000))

        val finished = calls("onSegmentFinished").map { it as Map<*, *> }
        assertEquals(listOf(0, 1, 2), finished.map { it["index"] })
        val paths = finished.map { it["outputPath"] as String }
        val engine = NvsStreamingContext.getInstance()
        // to a frame (40 ms) or a sound frame (23 ms): the files are cut at samples
        listOf(1_000_000L, 1_200_000L, 1_800_000L).zip(paths).forEach { (length, path) ->
            assertEquals(length.toDouble(), engine.getAVFileInfo(path).duration.toDouble(), 40_000.0)
        }
        // onAllFinished arrives once, and its argument is the list of paths in scene order.
        assertEquals(listOf(paths), calls("onAllFinished"))
    }

    @Test
    fun splitVideoOfAMissingInputFailsEachScene() {
        val args = mapOf("inputPath" to File(host.app.cacheDir, "none.mp4").path, "scenes" to listOf(scene(0, 500), scene(500, 900)))

        // No wait follows the send, so the failure callbacks must already be recorded when send
        // returns.
        host.send(channel, "splitVideo", args)

        // Each failed scene is reported by its index, 0 and 1, and onAllFinished still comes once
        // with an empty list.
        assertEquals(listOf(0, 1), calls("onSegmentFailed"))
        assertEquals(listOf(emptyList<String>()), calls("onAllFinished"))
        assertTrue(calls("onSegmentFinished").isEmpty())
    }
}
