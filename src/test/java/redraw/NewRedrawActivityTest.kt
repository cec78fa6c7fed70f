/*
 * Drives NewRedrawActivity the way the redraw dialog opens it, for picture index 1 of a stored
 * two-picture work. First it checks the tabs and the prompt taken from the work's second sentence.
 * Then it edits the prompt through the bottom popup. A draw click while unpaid must open the
 * recharge dialog and store nothing. After points are granted, the same click must store a redrawn
 * image under index 1. Save must return that map and the index.
 */
package redraw

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.model.NewRedrawFragment
import app.network.TestBackend
import app.video.editing.ReDrawBean
import com.google.android.material.tabs.TabLayout
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.ui.act.NewRedrawActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewRedrawActivityTest {

    /**
     * Runs after every test, including one whose assertion failed.
     */
    @After
    fun closeDatabase() = closeDraftDatabase()

    @Test
    fun redrawAsksForPointsThenReturnsTheNewImageOfItsPage() {
        val taskId = storedWork()

        // The Intent RedrawSelectionDialog builds for the second image.
        val intent = Intent(RuntimeEnvironment.getApplication(), NewRedrawActivity::class.java)
            .putExtra("bundle_key2", 1).putExtra("bundle_key3", taskId)
        val controller = Robolectric.buildActivity(NewRedrawActivity::class.java, intent).setup()
        val activity = controller.get()
        // A local function, so every call searches the fragment manager again. It returns null
        // until the index-1 page exists and has a view, and the wait below relies on that.
        fun page() = activity.supportFragmentManager.fragments.filterIsInstance<NewRedrawFragment>()
            .firstOrNull { it.index == 1 && it.view != null }
        idleUntil { page() != null }
        val tabs = activity.findViewById<TabLayout>(ModuleResources.ViewIds.tab_layout)
        // One tab per picture of the stored work, in order.
        assertEquals(listOf("图片1", "图片2"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val draw = page()!!.requireView().findViewById<View>(ModuleResources.ViewIds.text_draw)

        // The prompt is edited in the bottom popup (its clicks are debounced by 500 ms).
        val prompt = page()!!.requireView().findViewById<TextView>(ModuleResources.ViewIds.text_key)
        // Taken from the second sentence that storedWork gives the work.
        assertEquals("It crosses the frozen river.", prompt.text.toString())
        prompt.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(ModuleResources.ViewIds.edt).setText("A fox on the ice ")
        // Real time, longer than the 500 ms debounce. Without it the confirm click could fall
        // inside the window of the earlier click and be dropped.
        Thread.sleep(600)
        activity.findViewById<View>(ModuleResources.ViewIds.confirm).performClick()
        // The trailing space typed at the edit is gone from the shown prompt.
        assertEquals("A fox on the ice", prompt.text.toString())

        // Unpaid: the point check refuses and the insufficient-points dialog opens.
        draw.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(ModuleResources.ViewIds.btnRecharge) != null }
        // A refused check leaves the result map without an entry for index 1.
        assertNull(activity.reDrawDataMap[1])

        // Ten points let the second click pass the check.
        TestBackend.start().grantPoints(10)
        draw.performClick()
        idleUntil { activity.reDrawDataMap[1] != null }
        val redrawn = activity.reDrawDataMap[1]!!
        assertEquals("A fox on the ice", redrawn.prompt)
        // The stored path must name a file that was written and is not empty.
        assertTrue(File(redrawn.path).length() > 0)

        activity.findViewById<View>(ModuleResources.ViewIds.btn_save).performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        @Suppress("UNCHECKED_CAST")
        val map = result.resultIntent.getSerializableExtra("bundle_key") as HashMap<Int, ReDrawBean>
        // The returned map holds exactly the one redrawn page, and the bean is equal to the one
        // the screen stored.
        assertEquals(mapOf(1 to redrawn), map)
        // The default -1 makes a missing index extra fail.
        assertEquals(1, result.resultIntent.getIntExtra("bundle_key2", -1))
    }
}
