/*
 * Runs subtitle recognition from the trim screen to the editor. The recognise helper sets the
 * points on the backend and builds the cut-out screen on a 6 s video of 160 x 120. If asked, it
 * trims the first second off. It then confirms the trim, checks the Intent that starts
 * SubtitleRecognitionActivity, runs that activity and accepts its points prompt. Each test then
 * checks one outcome: with points, the captions on the engine's timeline and the editor's subtitle
 * list; the kept span's clip; or, with no points, the recharge path.
 */
package com.syvavan.clip.module.module.subtitlerecognition

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.view.View
import app.network.TestBackend
import com.syvavan.backend.BackendStandIn
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.SecondVideoExportActivity
import com.syvavan.clip.module.ui.secondreation.trimFirstSecond
import com.syvavan.host.TestMedia
import elimination.EliminationFragment
import java.io.File
import org.junit.Assert.assertEquals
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

/** VideoEditPlugin's "SubtitleRecognition": a 6 s video trimmed, confirmed, and its subtitles recognised in the editor. */
@RunWith(RobolectricTestRunner::class)
class SubtitleRecognitionTest {

    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog()?.findViewById<View>(id)

    /** The editor as the cut-out screen's confirm starts it, at the point check's prompt, confirmed. */
    private fun recognise(trimmed: Boolean = false, points: BackendStandIn.() -> Unit): SubtitleRecognitionActivity {
        // The points block runs on the backend before any screen starts, which decides whether
        // recognition is paid for.
        TestBackend.start().points()
        val app = RuntimeEnvironment.getApplication()
        val video = TestMedia.video(File(app.cacheDir, "media/recognise.mp4"), 6.0)
        val source = DataSource.toDataSource(video.absolutePath)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120")
        // The NvsSteamManager instance is torn down so the editor builds its timeline for this
        // video alone.
        NvsSteamManager.getInstance().destroy()
        val cut = Robolectric.buildActivity(SubtitleRecognitionCutOutVideoActivity::class.java,
            Intent(app, SubtitleRecognitionCutOutVideoActivity::class.java).putExtra("token", "tok")
                .putExtra("videoPath", video.path).putExtra("cutTime", 1200000L)).setup().get()
        // trimFirstSecond drops the first second, leaving 1–6 s of the 6 s file.
        if (trimmed) cut.trimFirstSecond()
        cut.viewBinding.btnConfirm.performClick()
        val started = shadowOf(cut).nextStartedActivity
        assertEquals(SubtitleRecognitionActivity::class.java.name, started.component!!.className)
        // The editor is started with type 2 and the same video path.
        assertEquals(2, started.getIntExtra("type", 0))
        assertEquals(video.path, started.getParcelableExtra<VideoData>("videoData")!!.path)

        val activity = Robolectric.buildActivity(SubtitleRecognitionActivity::class.java, started).setup().get()
        // The point check's prompt appears asynchronously. Confirming it starts the recognition,
        // or its refusal.
        idleUntil(30_000) { dialogView(R.id.confirmButton)?.isShown == true }
        dialogView(R.id.confirmButton)!!.performClick()
        return activity
    }

    @Test
    fun withPointsTheSubtitlesAreOnTheSubtitleTimeline() {
        val activity = recognise { grantPoints(100) }
        val timeline = NvsSteamManager.getInstance().timeline!!
        // Recognition is asynchronous. The first caption on the timeline marks that it has
        // finished, and up to 60 s is allowed.
        idleUntil(60_000) { timeline.firstCaption != null }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.flFragment) as EliminationFragment
        // The editor's subtitle list has the same two lines as the timeline, and the first starts
        // at 0.
        assertEquals(2, fragment.strtAdapter!!.getItems().size)
        assertEquals(0L, timeline.firstCaption!!.inPoint)
        activity.viewBinding.btnMainTop.performClick()
        assertEquals(SecondVideoExportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** Trimmed to 1–6 s: that span of the file is the clip on the timeline. */
    @Test
    fun aTrimmedVideoPutsTheKeptSpanOnTheTimeline() {
        // Points are revoked because clip placement comes from the trim and does not wait on
        // recognition.
        recognise(trimmed = true) { revokePoints() }
        val clip = NvsSteamManager.getInstance().timeline!!.getVideoTrackByIndex(0).getClipByIndex(0)
        // trimIn is the kept span's start in the file, 1 s as 1 000 000 µs, with a 50 ms
        // tolerance.
        assertEquals(1_000_000.0, clip.trimIn.toDouble(), 50_000.0)
        // outPoint is on the timeline, which starts at 0, so the 1–6 s span ends at 5 s.
        assertEquals(5_000_000.0, clip.outPoint.toDouble(), 50_000.0)
    }

    @Test
    fun withoutPointsItEndsAtTheInsufficientPointsDialog() {
        val activity = recognise { revokePoints() }
        // Without points, the confirmed prompt leads to InsufficientPointsDialog.
        idleUntil(30_000) { dialogView(R.id.btnRecharge) != null }
        dialogView(R.id.btnRecharge)!!.performClick()
        // Recharge sets result code 1005 on the activity.
        assertEquals(1005, shadowOf(activity).resultCode)
    }
}
