/*
 * Starts DeduplicationEditActivity with a token, a generated 35 s video and mirror and rotation
 * options. The assertions cover how the editor slices the video, stores the token, asks for the
 * image permission, plays, applies menu items to the clip at the playhead, recognizes or removes
 * subtitles and exports. start() resets the backend to no points, optionally grants the
 * permission, clears the engine's timeline and waits for both slices. tapMenu, pickFirst and
 * dialogView then drive the fragment's bottom menu, the filter popup and the latest dialog.
 * timeline() reads the engine singleton that the assertions inspect.
 */
package dedup

import R.ColorResources
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.landalix.DeduplicationEditFragment
import app.music.adapter.TimelineSrtItemViewHolder
import app.network.TestBackend
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.deduplicationedit.DeduplicationEditActivity
import com.syvavan.clip.module.ui.secondreation.SecondVideoExportActivity
import com.tencent.mmkv.MMKV
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import redraw.idleUntil

/** The deduplication editor, started with the Intent VideoEditPlugin's DeduplicationEdit builds. */
@RunWith(RobolectricTestRunner::class)
class DeduplicationEditActivityTest {

    /**
     * Kept from start() so points can be granted after the screen is up, as the
     * recognition-with-points case does.
     */
    private lateinit var backend: com.syvavan.backend.BackendStandIn

    /** A 35 s video of 160 x 120 with mirror and rotation options; waits for its draft on the timeline. */
    private fun start(granted: Boolean = true): DeduplicationEditActivity {
        // Points start revoked, so recognition ends at the insufficient-points dialog unless
        // points are granted later.
        backend = TestBackend.start().apply { revokePoints() }
        val app = RuntimeEnvironment.getApplication()
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val file = video()
        // The engine's timeline is app-wide; destroying it first keeps an earlier screen's draft
        // off this one.
        NvsSteamManager.getInstance().destroy()
        val intent = Intent(app, DeduplicationEditActivity::class.java)
            .putExtra("token", "tok")
            .putExtra("videoPath", file.path)
            .putExtra("options", """[{"key":"random_mirror","default":true},{"key":"random_rotation","default":true}]""")
        val activity = Robolectric.buildActivity(DeduplicationEditActivity::class.java, intent).setup().get()
        // Without the permission the draft has not loaded yet, so waiting for the clips here would
        // time out.
        if (!granted) return activity
        // Two clips: the 35 s video is cut into a 30 s slice and a 5 s slice.
        idleUntil(30_000) { activity.fragment().imgAdapter?.clipList?.size == 2 }
        return activity
    }

    private fun DeduplicationEditActivity.fragment() =
        supportFragmentManager.findFragmentById(R.id.flFragment) as DeduplicationEditFragment

    private fun timeline() = NvsSteamManager.getInstance().timeline!!

    /** Taps the bottom menu's item at [index] (menu type 1: subtitle, title, filter, effect, music, border ...). */
    private fun DeduplicationEditActivity.tapMenu(index: Int) {
        val menu = fragment().binding!!.rvBottomMenu
        // Scrolling first brings far items such as the border at 5 into view, so a view holder
        // exists for the click.
        menu.scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idle()
        menu.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog()?.findViewById<View>(id)

    /** Picks the first entry of the filter popup (filter, effect or border tab) and confirms it. */
    private fun DeduplicationEditActivity.pickFirst(menuIndex: Int): CartoonImgClip {
        tapMenu(menuIndex)
        val list = window.decorView.findViewById<RecyclerView>(R.id.recycler)
        // Row 0 is skipped and row 1 is the first entry picked, so the list must hold more than
        // one row.
        idleUntil(30_000) { (list.adapter?.itemCount ?: 0) > 1 }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        window.decorView.findViewById<View>(R.id.text_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Returns clip 0; callers that played into the second slice read the whole list instead.
        return fragment().imgAdapter!!.clipList[0]
    }

    @Test
    fun theTokenIsStoredAndTheVideosDraftIsOnTheTimeline() {
        start()
        assertEquals("tok", NvModuleManager.userToken)
        assertEquals("\"tok\"", MMKV.defaultMMKV().decodeString("UserToken"))
        val track = timeline().getVideoTrackByIndex(0)
        assertEquals(2, track.clipCount)
        // 35 s in microseconds is 35_000_000; the second slice is placed at 30 s on the timeline.
        assertEquals(35_000_000L, timeline().duration)
        assertEquals(30_000_000L, track.getClipByIndex(1).inPoint)
    }

    @Test
    fun eachSlicePlaysItsOwnPartOfTheVideo() {
        start()
        val track = timeline().getVideoTrackByIndex(0)
        // Both slices come from the same file, so the second trims in at 30 s rather than 0.
        assertEquals(listOf(0L, 30_000_000L), (0 until track.clipCount).map { track.getClipByIndex(it).trimIn })
    }

    /** Reopened until the first slice draws a transition: the engine has the one the screen logs as picked. */
    @Test
    fun aRandomTransitionOnTheEngineIsTheOnePicked() {
        // The transition is picked at random and scene 0 means none, so the screen is restarted up
        // to 150 times until clip 0 gets one; first throws if none appears.
        val clip = generateSequence { start().fragment().imgAdapter!!.clipList[0] }.take(150).first { it.scene != 0 }
        val transition = timeline().getVideoTrackByIndex(0).getTransitionBySourceClipIndex(0)
        // The scene number indexes ColorResources.transitions, and that name must be the engine's
        // builtin transition.
        assertEquals(ColorResources.transitions[clip.scene], transition.builtinVideoTransitionName)
    }

    @Test
    fun theImagePermissionIsAskedAndTheDraftLoadsOnTheAnswer() {
        val activity = start(granted = false)
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
        shadowOf(activity).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Feeds the grant back as the system would; the draft then loads and both slices appear.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idleUntil(30_000) { activity.fragment().imgAdapter?.clipList?.size == 2 }
    }

    @Test
    fun playingMovesTheEditTimelinesWithThePreview() {
        val fragment = start().fragment()
        fragment.binding!!.ivPlay.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(fragment.imgAdapter!!.playheadTime > 0)
        NvsSteamManager.getInstance().pause()
        // After pausing, the picture and subtitle adapters report the same playhead time.
        assertEquals(fragment.imgAdapter!!.playheadTime, fragment.strtAdapter!!.currentTime)
        assertTrue(fragment.binding!!.rvImgtimeline.computeHorizontalScrollOffset() > 0)
    }

    @Test
    fun theFilterMenuPutsTheFilterOnTheClipAtThePlayhead() {
        assertNotNull(start().pickFirst(2).filter)
    }

    @Test
    fun afterPlayingIntoTheSecondClipTheMenuActsOnIt() {
        val activity = start()
        activity.fragment().binding!!.ivPlay.performClick()
        // the second clip is 30..35 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32))
        activity.pickFirst(2)
        val clips = activity.fragment().imgAdapter!!.clipList
        assertNull(clips[0].filter)
        assertNotNull(clips[1].filter)
    }

    @Test
    fun playWorksAfterTappingAClipOnThePictureTrack() {
        val fragment = start().fragment()
        val holder = fragment.binding!!.rvImgtimeline.findViewHolderForAdapterPosition(1) as TimelineSrtItemViewHolder
        holder.imgContainer.getChildAt(0).performClick()
        // the tapped clip scrolls to the centre, and the scroll ends
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); !fragment.isScrolling }
        fragment.binding!!.ivPlay.performClick()
        assertTrue(NvsSteamManager.getInstance().isPlaying)
    }

    @Test
    fun theEffectMenuPutsTheEffectOnTheClip() {
        assertNotNull(start().pickFirst(3).specialEffect)
    }

    @Test
    fun theBorderMenuPutsTheBorderOnTheClip() {
        assertNotNull(start().pickFirst(5).border)
    }

    @Test
    fun removingSubtitlesBlursTheirRegionOnTheTimeline() {
        val activity = start()
        activity.tapMenu(0)
        dialogView(R.id.llRemoveSubtitles)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(timeline().firstTimelineVideoFx!!.region)
    }

    @Test
    fun recognitionWithoutPointsEndsAtTheInsufficientPointsDialog() {
        val activity = start()
        activity.tapMenu(0)
        dialogView(R.id.llRecognizeSubtitles)!!.performClick()
        // Recognition first asks for confirmation, so the wait is for that button to show.
        idleUntil(30_000) { dialogView(R.id.confirmButton)?.isShown == true }
        dialogView(R.id.confirmButton)!!.performClick()
        idleUntil(30_000) { dialogView(R.id.btnRecharge) != null }
        dialogView(R.id.btnRecharge)!!.performClick()
        assertEquals(1005, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recognitionWithPointsLaysTheSubtitlesOnTheTimeline() {
        val activity = start()
        // Points are granted after start, so the running screen's recognition sees them.
        backend.grantPoints(100)
        activity.tapMenu(0)
        dialogView(R.id.llRecognizeSubtitles)!!.performClick()
        idleUntil(30_000) { dialogView(R.id.confirmButton)?.isShown == true }
        dialogView(R.id.confirmButton)!!.performClick()
        idleUntil(60_000) { timeline().firstCaption != null }
        // Recognition yields twelve subtitle items here, and the first caption starts at 0.
        assertEquals(12, activity.fragment().strtAdapter!!.getItems().size)
        assertEquals(0L, timeline().firstCaption!!.inPoint)
    }

    @Test
    fun exportStartsTheExportScreen() {
        val activity = start()
        activity.viewBinding.btnMainTop.performClick()
        assertEquals(SecondVideoExportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
