/*
 * Drives the hot-montage screen to its edit step, opens the dedup dialog there, and checks that
 * the dialog's mirror and transition items change both the screen's clip list and the engine's
 * timeline. openDialog grants points, clears the app-wide engine timeline, starts
 * HotMontageActivity from an Intent, ticks both plot lines, advances with the top button and taps
 * the fourth menu item. tapDialog then clicks a row of that dialog's list. Results are read
 * through track(), which reaches the shared engine timeline, and the draft database is closed
 * after each test.
 */
package dedup

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.network.TestBackend
import com.google.gson.Gson
import com.syvavan.clip.module.R
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.hotmontage.HotMontageActivity
import montage.MONTAGE_PLOT
import montage.montageVideos
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import redraw.closeDraftDatabase
import redraw.idleUntil
import redraw.idleUntilSettled

/**
 * DeduplicationBottomDialog's mirror and transition, opened by the "去重" item of an edit timeline's menu: the
 * hot-montage screen's edit step (the dedup screen's own menu has no such item).
 */
@RunWith(RobolectricTestRunner::class)
class DeduplicationBottomDialogTest {

    @After
    fun closeDatabase() = closeDraftDatabase()

    /**
     * Reads the engine singleton's timeline, so it only works after openDialog has built the
     * montage; the non-null assertion throws otherwise.
     */
    private fun track() = NvsSteamManager.getInstance().timeline!!.getVideoTrackByIndex(0)

    /** FilmSuperEdit's screen at its edit step with both lines' clips; opens the dedup dialog. */
    private fun openDialog(): HotMontageActivity {
        // Ten points let the service create the montage's work; without points that call ends at
        // the insufficient-points dialog.
        TestBackend.start().grantPoints(10)
        // the engine's timeline is app-wide and V2 keeps one it finds: an earlier test's goes first
        com.syvavan.clip.module.manager.nvssteam.NvsSteamManager.getInstance().destroy()
        val app = RuntimeEnvironment.getApplication()
        val videos = montageVideos(app, "d1", "d2")
        val intent = Intent(app, HotMontageActivity::class.java).putExtra("token", "t")
            .putExtra("videoList", Gson().toJson(videos)).putExtra("videoContent", MONTAGE_PLOT).putExtra("thumbnailPath", "")
        val activity = Robolectric.buildActivity(HotMontageActivity::class.java, intent).setup().get()
        val plot = activity.findViewById<RecyclerView>(R.id.rvPlot)
        // The plot lists four rows for these two videos; rows 1 and 2 are the lines ticked below.
        idleUntil { plot.adapter?.itemCount == 4 }
        idleUntilSettled()
        for (row in 1..2) {
            // Measure and layout run on every pass so the rows get view holders; without them
            // findViewHolderForAdapterPosition returns null and the assertion throws.
            plot.measure(0, 0); plot.layout(0, 0, 1000, 2000)
            plot.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.ivSelectedIcon).performClick()
        }
        activity.viewBinding.btnMainTop.performClick()
        // Waits until the screen, the edit list and the engine's track all hold both clips, so the
        // menu acts on a complete timeline.
        idleUntil { activity.step == 2 && activity.exportFragment?.imgAdapter?.clipList?.size == 2 && track().clipCount == 2 }
        idleUntilSettled()
        // menu type 3: title, subtitle, remove caption, dedup ...
        val menu = activity.exportFragment!!.binding!!.rvBottomMenu
        // Idling lets the menu bind its rows before position 3 is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        menu.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Taps the dialog's item at [index]: filter, effect, border, transition, mirror, blur. */
    private fun tapDialog(index: Int) {
        // The latest dialog is the one openDialog opened, so this only works after it.
        val items = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvDeduplication)
        items.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun mirrorFlipsTheClipAtThePlayhead() {
        val activity = openDialog()
        // Index 4 is the mirror; the playhead is at the start, so clip 0 is flipped in the adapter
        // and gets a property effect on the engine clip.
        tapDialog(4)
        assertTrue(activity.exportFragment!!.imgAdapter!!.clipList[0].isMirror)
        assertNotNull(track().getClipByIndex(0).propertyVideoFx)
    }

    @Test
    fun aTransitionPickedGoesAfterTheClipAtThePlayhead() {
        val activity = openDialog()
        tapDialog(3)
        val scenes = activity.window.decorView.findViewById<RecyclerView>(R.id.recycler)
        // The scene list loads later; row 0 is skipped, so more than one row must be present.
        idleUntil { (scenes.adapter?.itemCount ?: 0) > 1 }
        scenes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.window.decorView.findViewById<View>(R.id.text_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.exportFragment!!.imgAdapter!!.clipList[0].scene)
        assertNotNull(track().getTransitionBySourceClipIndex(0))
    }
}
