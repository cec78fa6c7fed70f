/*
 * Drives PlotRoleAdapter through a real RecyclerView in a Robolectric FragmentActivity. Two lines
 * both start with speaker "1". The test taps the role chooser on the second row and picks "Ben"
 * from the newest dialog's nickname list. It then checks that only that line's speakId and shown
 * name changed.
 */
package app.clip.immediate

import android.os.Looper
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ModuleResources.ViewIds
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.Speak
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Step 0/1 "设置角色": a line's speaker is changed through RoleNicknameDialog, the row shows the new role. */
@RunWith(RobolectricTestRunner::class)
class PlotRoleAdapterTest {

    @Test
    fun aLinesSpeakerIsChanged() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val activity = controller.get()
        // The result launcher is registered while the activity is only created, because
        // registering after it is started throws.
        val adapter = PlotRoleAdapter(activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {})
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        // The map has three entries, but the dialog is expected to list two, so the entry keyed
        // "无角色" is not offered as a choice.
        adapter.speakMap = hashMapOf(
            "1" to Speak("1", "Speaker 1", "Anna", "#FFE57373"),
            "2" to Speak("2", "Speaker 2", "Ben", "#FF64B5F6"),
            "无角色" to Speak("无角色", "无角色", "无角色", "#FF9E9E9E"))
        // The second line runs from 3000 to 6000, right after the first.
        adapter.setDataList(mutableListOf(PlotData("1", text = "Line 1", end_time = 3000), PlotData("1", text = "Line 2", start_time = 3000, end_time = 6000)))
        controller.start().resume().visible()
        // Without a layout pass no rows are attached, and findViewHolderForAdapterPosition would
        // return null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)

        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(ViewIds.llChoseRole).performClick()
        val names = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(ViewIds.rvNickname)
        // The dialog's list also needs a layout pass before its children can be scanned.
        names.measure(0, 0); names.layout(0, 0, 1080, 1000)
        assertEquals(2, names.adapter!!.itemCount)
        // The choice is found by its shown nickname rather than its position, so item order in the
        // dialog does not matter.
        val ben = (0 until names.childCount).map { names.getChildAt(it) }
            .first { it.findViewById<TextView>(ViewIds.tvNickname).text == "Ben" }
        ben.performClick()
        // Runs the work the click posted to the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idle()
        // A second layout pass rebinds the changed row so its shown name can be checked.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)

        assertEquals("2", adapter.plotList[1].speakId)
        // The first line keeps speaker "1", so the change touched only the tapped row.
        assertEquals("1", adapter.plotList[0].speakId)
        assertEquals("Ben", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(ViewIds.tvRoleName).text)
    }
}
