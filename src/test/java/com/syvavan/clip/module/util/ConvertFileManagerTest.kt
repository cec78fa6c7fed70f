package com.syvavan.clip.module.util

import android.os.Looper
import com.meicam.sdk.NvsStreamingContext
import com.syvavan.host.FlutterHost
import com.syvavan.host.HostExample
import com.syvavan.host.TestMedia
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConvertFileManagerTest {
    private lateinit var host: FlutterHost
    private val events = mutableListOf<String>()
    private val listener = object : ConvertFileManager.OnConvertListener {
        override fun onConvertCancel() {
            events.add("cancel")
        }

        override fun onConvertFinish(path: String, success: Boolean) {
            events.add("finish $success $path")
        }

        override fun onConvertProgress(progress: Float) {
        }
    }

    @Before
    fun start() {
        host = FlutterHost()
        ConvertFileManager.getInstance().setOnConvertListener(listener)
    }

    @After
    fun stopEngine() = NvsStreamingContext.close()

    private fun runFor(ms: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun convertMp3WritesTheVideosSoundAndReportsTheFinish() {
        val video = TestMedia.video(File(host.app.cacheDir, "media/v.mp4"), 2.0)
        val mp3 = File(host.app.cacheDir, "out/v.mp3").apply { parentFile!!.mkdirs() }

        ConvertFileManager.getInstance().convertMp3(video.path, mp3.path)
        runFor(30_000) { events.isNotEmpty() }

        assertEquals(listOf("finish true ${mp3.path}"), events)
        val info = NvsStreamingContext.getInstance().getAVFileInfo(mp3.path)
        assertEquals(1, info.avFileType)
        assertEquals(2_000_000.0, info.duration.toDouble(), 30_000.0)
    }

    @Test
    fun cancelConvertStopsItAndLeavesNoFile() {
        val video = TestMedia.video(File(host.app.cacheDir, "media/v.mp4"), 2.0)
        val mp3 = File(host.app.cacheDir, "out/v.mp3").apply { parentFile!!.mkdirs() }

        ConvertFileManager.getInstance().convertMp3(video.path, mp3.path)
        ConvertFileManager.getInstance().cancelConvert()
        runFor(2_000)

        assertEquals(listOf("cancel"), events)
        assertFalse(mp3.exists())
        assertTrue(NvsStreamingContext.getInstance() != null)
    }
}
