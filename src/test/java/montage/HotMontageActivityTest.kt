/*
 * Sends "FilmSuperEdit" through VideoEditPlugin on a FlutterHost with two 2 s videos, then follows
 * HotMontageActivity from its plot list to the edit step, its menu items and export. start()
 * grants points and sends the call. shown() waits until the host has started the nth screen and
 * its plot and timeline are filled, and toEditStep() ticks the second line and advances.
 * Assertions read the engine's timeline singleton through track() and clipAt(), and the draft
 * database is closed after each test. Calls sent a second time wait for screen 2.
 */
package montage

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.network.TestBackend
import com.google.gson.Gson
import R.EditorUtils
import com.syvavan.clip.module.R
import com.syvavan.clip.module.databinding.FragmentEliminationBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.hotmontage.HotMontageActivity
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.syvavan.clip.module.module.hotmontage.HotMontageViewModel
import com.syvavan.clip.module.ui.secondreation.SecondVideoExportActivity
import com.syvavan.host.FlutterHost
import com.tencent.mmkv.MMKV
import editor.MusicSetFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import redraw.closeDraftDatabase
import redraw.idleUntil
import redraw.idleUntilSettled
import unnamed.VideoEditPlugin

/** FilmSuperEdit's screen: the plot of the given videos, the chosen lines' clips on the timeline, export. */
@RunWith(RobolectricTestRunner::class)
class HotMontageActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun closeDatabase() = closeDraftDatabase()

    /**
     * Lazy, so the host and its plugin are built inside the running test's application, once per
     * test instance.
     */
    private val host by lazy { FlutterHost().apply { attach(VideoEditPlugin()) } }

    /** "FilmSuperEdit" sent to VideoEditPlugin with two 2 s videos; waits for the screen's plot and timeline. */
    private fun start(): HotMontageActivity {
        // A paid user: the service refuses to create the montage's work for a user without points (below).
        TestBackend.start().grantPoints(10)
        filmSuperEdit()
        return shown()
    }

    private fun filmSuperEdit() {
        // Clears the engine's app-wide timeline so the new screen builds its own.
        NvsSteamManager.getInstance().destroy()
        val videos = montageVideos(app, "m1", "m2")
        host.send(CHANNEL, "FilmSuperEdit",
            mapOf("token" to "t", "videoList" to Gson().toJson(videos), "videoContent" to MONTAGE_PLOT, "thumbnailPath" to ""))
    }

    /** Waits for the [n]th screen started: a HotMontageActivity with its plot list and the timeline of all its lines. */
    private fun shown(n: Int = 1): HotMontageActivity {
        // Runs the host's queue each round until exactly n screens have started; the last one is
        // the screen this call opened.
        idleUntil { host.runUntilIdle(); host.screens.size == n }
        val activity = host.screens.last() as HotMontageActivity
        // Four plot rows and two clips: before any line is ticked, both lines are on the timeline.
        idleUntil { activity.plot().adapter?.itemCount == 4 && track()?.clipCount == 2 }
        return activity
    }

    private fun HotMontageActivity.plot() = findViewById<RecyclerView>(R.id.rvPlot)

    private fun track() = NvsSteamManager.getInstance().timeline?.getVideoTrackByIndex(0)

    /** The file and length of the timeline's clip [i] (a line of a whole video's length is all of it only from its start). */
    private fun clipAt(i: Int) = track()!!.getClipByIndex(i).let { it.filePath.substringAfterLast('/') to it.outPoint - it.inPoint }

    /** Ticks the second line only; "下一步" saves it and opens the edit step with its clip alone. */
    private fun HotMontageActivity.toEditStep(): HotMontageActivity {
        // (tapped once step 1 has stored the work's wipe-off setting, as a person would)
        idleUntilSettled()
        awaitWipeOffSetting()
        // Layout gives the plot rows view holders; row 2 is the second line.
        plot().apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        plot().findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.ivSelectedIcon).performClick()
        viewBinding.btnMainTop.performClick()
        // After advancing, only the ticked line's clip remains, so the track holds one clip.
        idleUntil { step == 2 && track()?.clipCount == 1 }
        // (the edit step loads its draft twice, the step's last and its own, each with the work's effects config)
        awaitWipeOffSetting()
        idleUntilSettled()
        return this
    }

    /** Taps the edit step's menu item at [index] (type 3: title, subtitle, remove caption, dedup, music, adjust). */
    private fun HotMontageActivity.tapMenu(index: Int) {
        val menu = (exportFragment!!.binding as FragmentEliminationBinding).rvBottomMenu
        // Laid out wide so all six menu items have holders.
        menu.apply { measure(0, 0); layout(0, 0, 2000, 200) }
        menu.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun chosenLinesBecomeTheMontageTimelineAndExport() {
        val activity = start().toEditStep()
        assertEquals("导出", activity.viewBinding.btnMainTop.text.toString())
        // the line starting where the first video ends is all of the second video
        assertEquals("m2.mp4" to 2_000_000L, clipAt(0))

        activity.viewBinding.btnMainTop.performClick()
        assertEquals(SecondVideoExportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun removingTheCaptionBlursItsRegionOnTheTimeline() {
        val activity = start().toEditStep()
        activity.tapMenu(2)
        // Index 2 is remove caption, which adds a timeline effect with a region.
        assertNotNull(NvsSteamManager.getInstance().timeline!!.firstTimelineVideoFx!!.region)
    }

    @Test
    fun dedupsBlurPutsTheCanvasBlurOnTheTimeline() {
        // (The dialog's mirror and transition: dedup/DeduplicationBottomDialogTest, through this screen too.)
        val activity = start().toEditStep()
        activity.tapMenu(3)
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvDeduplication)
        list.apply { measure(0, 0); layout(0, 0, 2000, 400) }
        // Index 5 is blur. The second click picks the blur option on the screen, which gives blur
        // type 1 and the engine's Gaussian Blur effect.
        list.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        activity.findViewById<View>(R.id.lvBlur).performClick()
        assertEquals(1, activity.videoPlayUI.blurConfig!!.blurType)
        assertEquals("Gaussian Blur", NvsSteamManager.getInstance().timeline!!.firstTimelineVideoFx!!.builtinTimelineVideoFxName)
    }

    @Test
    fun musicOpensTheBackgroundMusicDialog() {
        val activity = start().toEditStep()
        activity.tapMenu(4)
        activity.window.decorView.findViewById<View>(R.id.music_option_bgm).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("MusicSetDialog") is MusicSetFragment }
    }

    @Test
    fun adjustingTheSoundVolumeKeepsIt() {
        val activity = start().toEditStep()
        activity.tapMenu(5)
        // Progress 5 is kept as 2.0, stored as JSON under customVolumeType_ followed by the md5
        // hex of "sound_volume".
        ShadowDialog.getLatestDialog().findViewById<SeekBar>(R.id.seekBar2).progress = 5
        val key = "customVolumeType_" + EditorUtils.md5Hex("sound_volume")
        assertEquals(2.0f, Gson().fromJson(MMKV.defaultMMKV().decodeString(key), Float::class.java))
    }

    /** Unpaid, the service refuses to create the montage's work: InsufficientPointsDialog; paid, the same call lists the plot. */
    @Test
    fun withoutPointsTheMontageEndsAtTheInsufficientPointsDialog() {
        TestBackend.start().revokePoints()
        filmSuperEdit()
        idleUntil { host.runUntilIdle(); ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnRecharge) != null }

        // The same call is sent again with points, and it succeeds as the second screen the host
        // starts.
        TestBackend.start().grantPoints(10)
        filmSuperEdit()
        assertEquals(4, shown(2).plot().adapter!!.itemCount)
    }

    @Test
    fun backOnThePlotAsksBeforeLeaving() {
        val activity = start()
        // finish() on the plot step is held back: the screen stays open until its dialog's confirm
        // button is tapped.
        activity.finish()
        assertTrue(!activity.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun editMethod7ReopensTheKeptWork() {
        val first = start()
        // each line is all of its video: the second starts where the first video ends
        assertEquals(listOf("m1.mp4" to 2_000_000L, "m2.mp4" to 2_000_000L), listOf(clipAt(0), clipAt(1)))
        // The saved work's task id, read from the screen's view model.
        val taskId = ViewModelProvider(first)[HotMontageViewModel::class.java].cartoonDraft!!.taskId!!
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // the work is stored in the background: the launcher finds it once it is there
        val kept = java.util.concurrent.atomic.AtomicBoolean()
        // Saving runs in the background, so hasData is polled every 100 ms until the work is
        // found.
        idleUntil { ShortVideoViewModel().hasData(taskId) { if (it) kept.set(true) }; Thread.sleep(100); kept.get() }
        NvsSteamManager.getInstance().destroy()
        // generateType "7" reopens the kept work; the engine's timeline is cleared first, so the
        // clips checked come from the reopened draft.
        host.send(CHANNEL, "EditMethod", mapOf("token" to "t", "taskId" to taskId, "generateType" to "7"))
        // ActivityLauncherManager finds the kept work and opens it at step 1: its plot is listed again.
        assertEquals(1, shown(2).step)
        assertEquals(listOf("m1.mp4" to 2_000_000L, "m2.mp4" to 2_000_000L), listOf(clipAt(0), clipAt(1)))
    }

    private companion object {
        const val CHANNEL = "VideoEditMethodChannel"
    }
}
