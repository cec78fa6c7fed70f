package com.syvavan.clip.module.ui.secondreation

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.elimination.EliminationFragment
import app.music.adapter.TimeAxisAdapter
import app.network.TestBackend
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.VideoBackgroundConfig
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The second-creation screen as FilmRecreateEdit (type 0) and the launcher of EditMethod 5 (type 1) start it. */
@RunWith(RobolectricTestRunner::class)
class VideoSecondRationActivityTest {

    private fun start(intent: Intent): VideoSecondRationActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO)
        return Robolectric.buildActivity(VideoSecondRationActivity::class.java, intent).setup().get()
    }

    /** The Intent ActivityLauncherManager.startVideoSecondRationActivity builds for a saved work. */
    private fun reopen(taskId: String) = start(Intent(RuntimeEnvironment.getApplication(), VideoSecondRationActivity::class.java)
        .putExtra("taskId", taskId).putExtra("step", 1).putExtra("type", 1).putExtra("token", "tok"))

    private fun click(list: RecyclerView, position: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun filmRecreateEditListsTheNarrationsLines() {
        TestBackend.start().grantPoints(10)
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoSecondRationActivity::class.java).putExtras(SecondWork.extras())
        val activity = start(intent)
        SecondWork.waitFor(30) { activity.viewModel.narrateData?.plotExplanation != null }
        shadowOf(Looper.getMainLooper()).idle()

        // A header per change of speaker and the three lines: Ann, Hello, Bob, Hi, Ann, Bye.
        assertEquals(6, activity.findViewById<RecyclerView>(R.id.rvPlot).adapter!!.itemCount)
        assertEquals(listOf("Hello", "Hi", "Bye"),
            activity.viewModel.narrateData!!.plotExplanation!!.mapNotNull { it.plotChild?.text })
    }

    /** Type 1 on a dubbed work saved on leaving: the edit timeline, in step with the preview, its menu and undo/redo. */
    @Test
    fun aSavedWorkReopensInTheEditTimeline() {
        TestBackend.start()
        SecondWork.save("reopened") {
            status = 8
            plotExplanation!![3].plotChild!!.cartoonImgClip!!.videoBackgroundConfig = VideoBackgroundConfig(2, "", false)
        }
        val activity = reopen("reopened")
        val fragment = activity.fragments[2] as EliminationFragment
        val engineClip = { i: Int -> NvsSteamManager.getInstance().timeline?.getVideoTrackByIndex(0)?.getClipByIndex(i) }
        SecondWork.waitFor(30) { engineClip(1)?.propertyVideoFx?.getMenuVal("Background Mode") == "Blur" }

        assertEquals(4, activity.currentTab)
        assertEquals(listOf("Hello", "Hi", "Bye"), fragment.strtAdapter!!.getItems().map { it.srt.text })
        assertEquals(3, fragment.imgAdapter!!.clipList.size)
        assertEquals("Blur", engineClip(1)!!.propertyVideoFx!!.getMenuVal("Background Mode"))
        val binding = fragment.binding!!
        assertEquals(3, (binding.rvTime.adapter as TimeAxisAdapter).labels.size)

        // Dragging the picture track moves the subtitle track with it and seeks the preview: 300 px a second.
        val firstLine = { binding.rvStrtimeline.layoutManager!!.findViewByPosition(1)!!.left }
        val left = firstLine()
        binding.rvImgtimeline.scrollBy(450, 0)
        assertEquals(left - 450, firstLine())
        assertEquals(1500L, NvsSteamManager.getInstance().getTimestamp())

        // The menu's "去重" opens the effect menu; its mirror flips the clip at the
        // playhead the player last reported (the first: nothing has played); undo and redo.
        val history = activity.viewModel.historyRecord
        SecondWork.waitFor { history.size > 1 }
        val entries = history.size
        click(binding.rvBottomMenu, 3)
        val effects = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvDeduplication)
        click(effects, 4)
        val mirrored = { fragment.imgAdapter!!.clipList[0].isMirror }
        SecondWork.waitFor { history.size > entries }
        assertTrue(mirrored())
        binding.imgCancelPre.performClick()
        SecondWork.waitFor { !mirrored() }
        assertTrue(!mirrored())
        binding.imgCancelNext.performClick()
        SecondWork.waitFor { mirrored() }
        assertTrue(mirrored())
    }
}
