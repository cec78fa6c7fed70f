/*
 * Tests the export and preview screens the editor opens for a stored draft. storedDraft writes two
 * 2-second images with their subtitles and a cover into the draft database, and puts a matching
 * engine timeline in TimelineHandles; both must be in place before a screen is built with
 * intentFor. The tests check compiling to an mp4, captions not doubling after playback, sharing
 * and deleting the file, an export without subtitles, the missing-timeline report, and play, pause
 * and seek on the preview.
 */
package com.syvavan.clip.module.ui.act

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.model2.TimelineHandles
import app.repository.CartoonDraftRepository
import app.subtitle.entity.CartoonDraftWrapper
import app.util.lastClickTime
import com.google.gson.Gson
import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsVideoResolution
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.Srt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** The editor's export and preview screens, started as VideoEditingAct.openExportOrPreview starts them. */
@RunWith(RobolectricTestRunner::class)
class ExportPreviewTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the engine instance at that moment rather than one captured
     * when the test instance was built.
     */
    private val engine get() = NvsStreamingContext.getInstance()

    /**
     * Runs the block on a fresh thread and blocks until it returns, keeping the database insert
     * off the main looper.
     */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit<T> { block() }.get()

    /**
     * Polls for at most 10 s of wall time, running main-looper tasks every 20 ms. On timeout it
     * returns quietly, and the next assertion reports the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Writes a 160x120 JPEG filled with one colour into filesDir and returns its path; calling
     * again with the same name overwrites the file.
     */
    private fun image(name: String, rgb: Int) = File(app.filesDir, name).also { f ->
        val img = BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 160) for (y in 0 until 120) img.setRGB(x, y, rgb)
        ImageIO.write(img, "jpg", f)
    }.path

    /** A draft of two images with a subtitle each and a cover, stored as the editor stores it, and the editor's timeline. */
    private fun storedDraft(subtitles: List<String> = listOf("One", "Two")): Long {
        val clips = listOf(image("a.jpg", 0xCC3333), image("b.jpg", 0x3333CC))
        // Clip i spans i*2000 to i*2000+2000, so the two clips cover 0-2000 and 2000-4000, and
        // subtitle i spans the same range.
        val draft = CartoonDraft(taskId = "task-7", coverPath = image("cover.jpg", 0x33CC33), during = 4f,
            imgList = clips.mapIndexed { i, p -> CartoonImgClip(duration = 2000, path = p, start = i * 2000.0, end = i * 2000.0 + 2000) }.toMutableList(),
            srtList = subtitles.mapIndexed { i, t -> CartoonTimelineItem("$i", i * 2000.0, i * 2000.0 + 2000, Srt(i * 2000.0, i * 2000.0 + 2000, t)) }.toMutableList())
        // A 1440x1080 timeline with square pixels at 30 fps and 44.1 kHz stereo audio.
        val timeline = engine.createTimeline(NvsVideoResolution().apply { imageWidth = 1440; imageHeight = 1080; imagePAR = NvsRational(1, 1) },
            NvsRational(30, 1), NvsAudioResolution().apply { sampleRate = 44100; channelCount = 2 }, 16)!!
        TimelineHandles.timeline = timeline
        // Each image is trimmed to 0 to 2,000,000 in engine time; the preview test reads 2.5 s as
        // 2,500,000, so these are microseconds, 2 s per image.
        TimelineHandles.videoTrack = timeline.appendVideoTrack().also { t -> clips.forEach { t.appendClip(it, 0, 2_000_000) } }
        // The id returned by the insert goes into the Intent as bundle_key2, so the screen loads
        // this row.
        return io { CartoonDraftRepository.getInstance().insertDraft(CartoonDraftWrapper("t", 1, Gson().toJson(draft), 1, 1, null, "task-7", "")) }
    }

    /**
     * bundle_key carries the task id, bundle_key2 the draft id and bundle_key3 whether the export
     * screen is wanted.
     */
    private fun intentFor(cls: Class<*>, draftId: Long, export: Boolean) = Intent(app, cls).putExtras(Bundle().apply {
        putString("bundle_key", "task-7"); putLong("bundle_key2", draftId); putBoolean("bundle_key3", export)
    })

    @After
    fun close() {
        redraw.closeDraftDatabase()
        // Clears the shared timeline so the next test starts without this test's timeline.
        TimelineHandles.timeline = null
    }

    @Test
    fun exportCompilesTheDraftIntoAnMp4ThenSharesItAndRemovesItOnDestroy() {
        val controller = Robolectric.buildActivity(VideoExportActivity::class.java, intentFor(VideoExportActivity::class.java, storedDraft(), true)).setup()
        val activity = controller.get()
        idleUntil { activity.isDataReady }

        val timeline = TimelineHandles.timeline!!
        // The export screen adds the cover to the two images, which gives three clips.
        assertEquals(3, timeline.getVideoTrackByIndex(0).clipCount) // the two images and the cover
        // Walks the captions from the first through getNextCaption until it returns null,
        // collecting their texts in order.
        assertEquals(listOf("One", "Two"), generateSequence(timeline.firstCaption) { timeline.getNextCaption(it) }.map { it.text }.toList())
        val mp4 = File(activity.mCompileVideoPath)
        // The mp4 is written into the "videos" folder under the app's external "clip" files
        // directory.
        assertEquals(File(app.getExternalFilesDir("clip"), "videos"), mp4.parentFile)
        assertTrue(mp4.name.endsWith(".mp4") && mp4.length() > 0)
        // played after the export, the subtitles stay one each
        activity.viewBinding.imageViewPlay.performClick()
        // Lets 300 ms of main-looper time pass while playing, before the second tap pauses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        activity.viewBinding.imageViewPlay.performClick()
        // Checks that playback did not add a second copy of the subtitles.
        assertEquals(listOf("One", "Two"), generateSequence(timeline.firstCaption) { timeline.getNextCaption(it) }.map { it.text }.toList())

        Thread.sleep(600) // the share button ignores a click within 500 ms of the app's last one (ClickDebouncer)
        activity.viewBinding.tvShare.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser wraps the ACTION_SEND Intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("video/mp4", send.type)
        // Zeroes the app-wide last click time so the complete button is not dropped as a repeat of
        // the share click.
        lastClickTime = 0L
        activity.viewBinding.tvComplete.performClick()
        assertTrue(activity.isFinishing)
        controller.destroy()
        // Destroying the screen deletes the compiled mp4.
        assertFalse(mp4.exists())
    }

    @Test
    fun aCoverWithNoSubtitlesExportsAndNoTimelineIsReported() {
        val controller = Robolectric.buildActivity(VideoExportActivity::class.java, intentFor(VideoExportActivity::class.java, storedDraft(emptyList()), true)).setup()
        idleUntil { controller.get().isDataReady }
        // With no subtitles the export still compiles a non-empty file.
        assertTrue(File(controller.get().mCompileVideoPath).length() > 0)
        controller.destroy()

        val draftId = storedDraft()
        // The second draft is stored, but the timeline it set is cleared before the screen starts.
        TimelineHandles.timeline = null
        Robolectric.buildActivity(VideoExportActivity::class.java, intentFor(VideoExportActivity::class.java, draftId, true)).setup()
        idleUntil { ShadowToast.getTextOfLatestToast() == "timeLine is null" }
        assertEquals("timeLine is null", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun previewPlaysPausesAndSeeksTheTimeline() {
        val activity = Robolectric.buildActivity(VideoPreviewActivity::class.java, intentFor(VideoPreviewActivity::class.java, storedDraft(), false)).setup().get()
        idleUntil { activity.draft != null }
        val timeline = TimelineHandles.timeline!!

        activity.viewBinding.ivPlay.performClick()
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK, engine.streamingEngineState)
        activity.viewBinding.ivPlay.performClick()
        // A second tap pauses; the engine state reads 0.
        assertEquals(0, engine.streamingEngineState)

        // The seek bar counts tenths of a second: moving it to 25 plays on from 2.5 s.
        val seekBar = activity.viewBinding.seekbar
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        listener.onStartTrackingTouch(seekBar)
        // 25 tenths give 2.5 s, which the engine reports as 2,500,000 µs of timeline position.
        seekBar.progress = 25
        listener.onStopTrackingTouch(seekBar)
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK, engine.streamingEngineState)
        assertEquals(2_500_000L, engine.getTimelineCurrentPosition(timeline))
    }
}
