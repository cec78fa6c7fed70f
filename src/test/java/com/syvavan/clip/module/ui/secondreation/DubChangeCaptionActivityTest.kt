/*
 * Saves a work under a task id, then opens the caption editor on it with the extras the plot list
 * passes. It changes the narrator's second line and checks that confirming finishes with result
 * 10001 and stores the new text.
 */
package com.syvavan.clip.module.ui.secondreation

import android.content.Intent
import android.widget.EditText
import app.network.TestBackend
import com.syvavan.clip.module.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Editing the narrator's captions of a saved work: the narrator's lines are listed, an edit is saved, result 10001. */
@RunWith(RobolectricTestRunner::class)
class DubChangeCaptionActivityTest {

    @Test
    fun theNarratorsEditedLineIsSavedAndTheResultIs10001() {
        TestBackend.start()
        // The editor loads the work by taskId, so the work must be stored locally before the
        // activity is built.
        SecondWork.save("dub-task")
        // The Intent PlotExplanationAdapter builds for a line.
        val intent = Intent(RuntimeEnvironment.getApplication(), DubChangeCaptionActivity::class.java)
            .putExtra("taskId", "dub-task").putExtra("index", 2)
        val activity = Robolectric.buildActivity(DubChangeCaptionActivity::class.java, intent).setup().get()
        val list = activity.viewBinding.rvTextList
        // The narrator Ann speaks two of SecondWork's lines, Hello and Bye, so the list has two
        // rows. The wait also needs row 1 laid out for the view-holder lookup below.
        SecondWork.waitFor { list.adapter!!.itemCount == 2 && list.getChildAt(1) != null }
        assertEquals(2, list.adapter!!.itemCount)

        val line = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<EditText>(R.id.editText)
        assertEquals("Bye", line.text.toString())
        line.setText("Bye now")
        activity.viewBinding.btnConfirm.performClick()
        // Saving does not finish synchronously, so the test polls until the activity is finishing.
        SecondWork.waitFor { activity.isFinishing }

        assertEquals(10001, shadowOf(activity).resultCode)
        // stored returns the saved work's JSON, which must now contain the edited text.
        assertTrue(SecondWork.stored("dub-task")!!.contains("Bye now"))
    }
}
