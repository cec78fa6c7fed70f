package com.syvavan.clip.module.ui.secondreation

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.network.TestBackend
import com.syvavan.clip.module.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The second-creation screen as FilmRecreateEdit starts it (type 0: the narrate tab). */
@RunWith(RobolectricTestRunner::class)
class VideoSecondRationActivityTest {

    @Test
    fun filmRecreateEditListsTheNarrationsLines() {
        TestBackend.start().grantPoints(10)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO)
        val intent = Intent(app, VideoSecondRationActivity::class.java).putExtras(SecondWork.extras())
        val activity = Robolectric.buildActivity(VideoSecondRationActivity::class.java, intent).setup().get()
        SecondWork.waitFor(30) { activity.viewModel.narrateData?.plotExplanation != null }
        shadowOf(Looper.getMainLooper()).idle()

        // A header per change of speaker and the three lines: Ann, Hello, Bob, Hi, Ann, Bye.
        assertEquals(6, activity.findViewById<RecyclerView>(R.id.rvPlot).adapter!!.itemCount)
        assertEquals(listOf("Hello", "Hi", "Bye"),
            activity.viewModel.narrateData!!.plotExplanation!!.mapNotNull { it.plotChild?.text })
    }
}
