/*
 * Opens the background music dialog on a bare activity and checks that picking the first song and
 * confirming stores it as the background music. The clip config is fetched from the test backend
 * into MaterialHolder first, because the dialog's tabs and rows come from its music list. A local
 * idleUntil polls the main looper, and the database the dialog opens is closed after each test.
 */
package editor

import R.EditorUtils
import R.MaterialHolder
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.network.NetRequest
import app.network.TestBackend
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.widget.textwatermark.VideoDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MusicSetFragmentTest {

    /**
     * Polls for at most 10 s, idling the main looper and sleeping 20 ms each round, then idles
     * once more. A timeout does not fail by itself; the assertions after it do.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The dialog opened the app's one Room database; the next test's app starts without it. */
    @After
    fun closeDatabase() {
        VideoDatabase.instance?.close()
        VideoDatabase.instance = null
    }

    @Test
    fun pickedMusicIsTheStoredBackgroundMusic() {
        TestBackend.start()
        MaterialHolder.materialInfo = runBlocking { NetRequest.service.fetchClipConfig().data!! }
        // Nothing is stored beforehand, so the value read at the end can only come from this pick.
        assertNull(EditorUtils.getBgmInfoWrapper())

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var dismissed = false
        EditorUtils.showMusicDialog(activity, null) { dismissed = true }
        idleUntil { activity.supportFragmentManager.findFragmentByTag("MusicSetDialog")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("MusicSetDialog") as MusicSetFragment
        val root = dialog.requireView()
        val list = root.findViewById<RecyclerView>(ModuleResources.ViewIds.recyclerView_music)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }

        // The first tab is the first group of the clip config's music list.
        assertEquals(listOf("Light", "Calm", "上传音乐"), dialog.typeNames)
        // Lays the list out so its first row has a view holder.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1200)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Morning walk", row.findViewById<TextView>(ModuleResources.ViewIds.text_name).text.toString())
        row.findViewById<TextView>(ModuleResources.ViewIds.text_check).performClick()
        root.findViewById<TextView>(ModuleResources.ViewIds.text_confirm).performClick()
        idleUntil { dismissed }

        assertTrue(dismissed)
        val stored = EditorUtils.getBgmInfoWrapper()!!
        // The stored entry has type 1 and the row's name, and its play URL ends in the backend's
        // audio asset path.
        assertEquals(1, stored.type)
        assertEquals("Morning walk", stored.name)
        assertTrue(stored.playUrl.endsWith("/assets/audio/bgm-morning-walk-30s.wav"))
    }
}
