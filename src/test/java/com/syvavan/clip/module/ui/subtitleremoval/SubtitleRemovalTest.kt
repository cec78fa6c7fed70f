/*
 * Runs the subtitle-removal flow under Robolectric. A trim screen is built on a generated 6 s file
 * whose size is supplied through the metadata shadow. Its confirm button starts
 * SubtitleRemovalActivity, which is then built from the started Intent. The engine singleton is
 * destroyed before each editor is built, and the test polls until the timeline holds a video
 * effect or a clip. One test drags the blur region, moves the strength and feather bars, and
 * checks export and the confirmation on leaving. The other checks that a trimmed span becomes the
 * clip's in and out points.
 */
package com.syvavan.clip.module.ui.subtitleremoval

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.blur.BlurOverlayUI
import app.network.TestBackend
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.R
import com.syvavan.clip.module.databinding.FragmentSubtitleRemoveBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.SecondVideoExportActivity
import com.syvavan.clip.module.ui.secondreation.trimFirstSecond
import com.syvavan.host.TestMedia
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import redraw.idleUntil

@RunWith(RobolectricTestRunner::class)
class SubtitleRemovalTest {

    private val app = RuntimeEnvironment.getApplication()
    private val video = File(app.cacheDir, "media/remove.mp4")

    /** The trim screen on a 6 s 160x120 [video], opened as the plug-in's "RemoveSubtitles" opens it. */
    private fun trimScreen(): SubtitleRemoveCutOutVideoActivity {
        TestBackend.start()
        TestMedia.video(video, 6.0)
        val source = DataSource.toDataSource(video.absolutePath)
        // The shadow retriever answers only for metadata registered on the same DataSource, so
        // width and height are added for the exact path the screen will open.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120")
        return Robolectric.buildActivity(SubtitleRemoveCutOutVideoActivity::class.java,
            Intent(app, SubtitleRemoveCutOutVideoActivity::class.java)
                .putExtra("cutTime", 1200000L).putExtra("videoPath", video.path)).setup().get()
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /** VideoEditPlugin's "RemoveSubtitles": the trimmed clip reaches the removal editor, whose blur region is dragged. */
    @Test
    fun blurRegionIsSetOnTheTimeline() {
        val cut = trimScreen()
        cut.viewBinding.btnConfirm.performClick()
        val started = shadowOf(cut).nextStartedActivity
        assertEquals(SubtitleRemovalActivity::class.java.name, started.component!!.className)
        // The editor is opened with step 0 and a VideoData carrying the file's path and its length
        // in milliseconds, which must be about 6000 within 50.
        assertEquals(0, started.getIntExtra("step", -1))
        val data = started.getParcelableExtra<VideoData>("videoData")!!
        assertEquals(video.path, data.path)
        assertEquals(6000.0, data.duration.toDouble(), 50.0)

        val manager = NvsSteamManager.getInstance()
        // Clearing engine state left by an earlier test means the timeline checked below is the
        // one this activity creates.
        manager.destroy()
        val activity = Robolectric.buildActivity(SubtitleRemovalActivity::class.java, started).setup().get()
        // The effect is added asynchronously, so the overlay and effect are read only after
        // waiting up to 30 s for it.
        idleUntil(30_000) { manager.timeline?.getFirstTimelineVideoFx() != null }
        val ui = activity.wipeOffCaptionUI as BlurOverlayUI
        val fx = manager.timeline!!.getFirstTimelineVideoFx()
        val frame = ui.drawRect.getDrawRect()
        // The centre is the average of the frame's corner points, so the drag starts inside the
        // region.
        val c = android.graphics.PointF(frame.map { it.x }.average().toFloat(), frame.map { it.y }.average().toFloat())
        // the region is dragged down over the subtitles, in small steps (the first ones within the touch slop)
        val box = activity.viewBinding.drawRectContainer
        touch(box, MotionEvent.ACTION_DOWN, c.x, c.y)
        // Six steps of (-2, +5) reach (-12, +30), the same point the UP lands on; the first steps
        // fall inside the touch slop, and the assertions below require that they not be lost.
        for (i in 1..6) touch(box, MotionEvent.ACTION_MOVE, c.x - 2f * i, c.y + 5f * i)
        touch(box, MotionEvent.ACTION_UP, c.x - 12, c.y + 30)
        // Idling the main looper runs any posted updates before the rect is read again.
        shadowOf(Looper.getMainLooper()).idle()
        val moved = ui.drawRect.getDrawRect()
        // the region moves by the finger's whole distance
        assertEquals(c.x - 12.0, moved.map { it.x }.average(), 0.01)
        assertEquals(c.y + 30.0, moved.map { it.y }.average(), 0.01)
        // The effect's region must equal the overlay's normalized region, which shows the drag
        // reached the engine and not only the view.
        assertArrayEquals(ui.getNormalizedRegion(), fx.region, 0.001f)

        val panel = activity.supportFragmentManager.fragments.filterIsInstance<app.blur.SubtitleRemoveFragment>().single().binding
            as FragmentSubtitleRemoveBinding
        // Setting progress in code fires the bars' listeners, which must write Radius and Feather
        // straight through to the effect and update the percentage label.
        panel.seekBarStrength.progress = 55
        panel.seekBarFeather.progress = 30
        assertEquals(55.0, fx.getFloatVal("Radius"), 0.0)
        assertEquals(30.0, fx.getFloatVal("Feather"), 0.0)
        assertEquals("55%", panel.tvStrengthValue.text.toString())

        activity.viewBinding.btnMainTop.performClick()
        assertEquals(SecondVideoExportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // leaving asks first
        activity.viewBinding.ivBack.performClick()
        // Back shows a confirmation dialog instead of finishing; only that dialog's confirm button
        // finishes the activity.
        assertFalse(activity.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(activity.isFinishing)
    }

    /** Trimmed to 1–6 s on the trim screen: that span of the file is the clip on the removal editor's timeline. */
    @Test
    fun theTrimmedSpanIsOnTheTimeline() {
        val cut = trimScreen()
        // Moves the start to 1 s, leaving the span 1–6 s of the file.
        cut.trimFirstSecond()
        cut.viewBinding.btnConfirm.performClick()
        val manager = NvsSteamManager.getInstance()
        manager.destroy()
        Robolectric.buildActivity(SubtitleRemovalActivity::class.java, shadowOf(cut).nextStartedActivity).setup()
        idleUntil(30_000) { manager.timeline?.getVideoTrackByIndex(0)?.clipCount == 1 }
        val clip = manager.timeline!!.getVideoTrackByIndex(0).getClipByIndex(0)
        // Engine times are microseconds: trimIn is 1 s into the file, and outPoint is 5 s because
        // the 5 s clip starts at timeline 0; the tolerance is 50 ms.
        assertEquals(1_000_000.0, clip.trimIn.toDouble(), 50_000.0)
        assertEquals(5_000_000.0, clip.outPoint.toDouble(), 50_000.0)
    }
}
