/*
 * Drives the second-creation screen end to end against TestBackend. Started as type 0 with
 * SecondWork's extras, it lists the narration, rewrites it, dubs it and exports. Reopened as type
 * 1 through ActivityLauncherManager on a work saved by SecondWork.save, it lands on the dub tab or
 * the edit timeline according to the saved status. The helpers build these states in order: start
 * grants media permissions and builds the activity, reopen goes through the launcher, type0 waits
 * for the plot list, rewritten adds the immediate-create step, and confirmPrice accepts a price
 * dialog and waits for the reload. NvsSteamManager is a singleton shared across tests.
 */
package com.syvavan.clip.module.ui.secondreation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Message
import android.widget.TextView
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.elimination.DubFragment
import app.elimination.EliminationFragment
import app.music.adapter.TimeAxisAdapter
import app.network.TestBackend
import com.syvavan.backend.BackendStandIn
import com.syvavan.clip.module.ActivityLauncherManager
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.HistoryData
import com.syvavan.clip.module.bean.VideoBackgroundConfig
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import java.io.File
import com.syvavan.libcore.manager.message.IMessageListener
import com.syvavan.libcore.manager.message.MessageManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The second-creation screen as FilmRecreateEdit (type 0) and the launcher of EditMethod 5 (type 1) start it. */
@RunWith(RobolectricTestRunner::class)
class VideoSecondRationActivityTest {

    private fun start(intent: Intent): VideoSecondRationActivity {
        val app = RuntimeEnvironment.getApplication()
        // Permissions are granted before setup() so that the screen's create and resume already
        // see them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO)
        return Robolectric.buildActivity(VideoSecondRationActivity::class.java, intent).setup().get()
    }

    /** EditMethod 5: ActivityLauncherManager starts the screen as type 1 on a work saved locally. */
    private fun reopen(taskId: String): VideoSecondRationActivity {
        // A bare Activity serves only as the launcher's context and records what the launcher
        // starts.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityLauncherManager.startVideoSecondRationActivity(host, taskId, 1, "tok")
        // The launcher starts the screen asynchronously, so the test waits with peek, which leaves
        // the intent in place for the next line.
        SecondWork.waitFor { shadowOf(host).peekNextStartedActivity() != null }
        // nextStartedActivity takes the launcher's intent, and the screen is built from it with
        // the extras the launcher chose.
        return start(shadowOf(host).nextStartedActivity)
    }

    private fun click(list: RecyclerView, position: Int) {
        // Scrolling and idling first ensures the row at position is laid out and bound, because
        // findViewHolderForAdapterPosition returns null for rows that are not. The second idle
        // runs what the click posted.
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun filmRecreateEditListsTheNarrationsLines() {
        TestBackend.start().grantPoints(10)
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoSecondRationActivity::class.java).putExtras(SecondWork.extras())
        val activity = start(intent)
        // Waits up to 30 s until the view model holds the narration's plot entries.
        SecondWork.waitFor(30) { activity.viewModel.narrateData?.plotExplanation != null }
        shadowOf(Looper.getMainLooper()).idle()

        // A header per change of speaker and the three lines: Ann, Hello, Bob, Hi, Ann, Bye.
        assertEquals(6, activity.findViewById<RecyclerView>(R.id.rvPlot).adapter!!.itemCount)
        // Only the line entries yield text, so mapNotNull keeps the three lines in order and skips
        // the speaker headers.
        assertEquals(listOf("Hello", "Hi", "Bye"),
            activity.viewModel.narrateData!!.plotExplanation!!.mapNotNull { it.plotChild?.text })
        // A line plays its span of the video: "Hi" is 1..2 s.
        click(activity.findViewById(R.id.rvPlot), 3)
        // Row 3, in the order Ann, Hello, Bob, Hi, is Hi, so playback starts inside its 1000..2000
        // ms span.
        assertTrue(NvsSteamManager.getInstance().isPlaying)
        assertTrue(NvsSteamManager.getInstance().getTimestamp() in 1000L..2000L)
        // Pausing keeps the shared engine from playing on into the next test.
        NvsSteamManager.getInstance().pause()
    }

    /** Type 1 (through the launcher) on a dubbed work saved on leaving: the edit timeline, in step with the preview, its menu and undo/redo. */
    @Test
    fun aSavedWorkReopensInTheEditTimeline() {
        TestBackend.start()
        SecondWork.save("reopened") {
            // Status 8 makes the saved work reopen as the edit timeline, on tab 4 as asserted
            // below.
            status = 8
            // Entry 3 of plotExplanation is the Hi line. The test expects its background config to
            // reach engine clip 1 as the Blur background mode.
            plotExplanation!![3].plotChild!!.cartoonImgClip!!.videoBackgroundConfig = VideoBackgroundConfig(2, "", false)
        }
        val activity = reopen("reopened")
        // fragments[2] is the timeline fragment; fragments[1], used in later tests, is the dub
        // tab's DubFragment.
        val fragment = activity.fragments[2] as EliminationFragment
        val engineClip = { i: Int -> NvsSteamManager.getInstance().timeline?.getVideoTrackByIndex(0)?.getClipByIndex(i) }
        // Waiting for clip 1's Blur mode means the engine timeline has been built and the saved
        // config applied before anything is checked.
        SecondWork.waitFor(30) { engineClip(1)?.propertyVideoFx?.getMenuVal("Background Mode") == "Blur" }

        assertEquals(4, activity.currentTab)
        assertEquals(listOf("Hello", "Hi", "Bye"), fragment.strtAdapter!!.getItems().map { it.srt.text })
        assertEquals(3, fragment.imgAdapter!!.clipList.size)
        assertEquals("Blur", engineClip(1)!!.propertyVideoFx!!.getMenuVal("Background Mode"))
        val binding = fragment.binding!!
        // There are three time-axis labels for the three-second work.
        assertEquals(3, (binding.rvTime.adapter as TimeAxisAdapter).labels.size)

        // Dragging the picture track moves the subtitle track with it and seeks the preview: 300 px a second.
        val firstLine = { binding.rvStrtimeline.layoutManager!!.findViewByPosition(1)!!.left }
        val left = firstLine()
        binding.rvImgtimeline.scrollBy(450, 0)
        // Scrolling the picture track by 450 px moves the subtitle row by the same 450 px. At 300
        // px a second that is 1.5 s, so the preview seeks to 1500 ms, inside Hi's span.
        assertEquals(left - 450, firstLine())
        assertEquals(1500L, NvsSteamManager.getInstance().getTimestamp())

        // The menu's "去重" opens the effect menu; its mirror flips the clip at the
        // playhead the player last reported (the second, "Hi": the drag put it at 1.5 s); undo and redo.
        // The load's own history entries come in as the work's configs load: wait until they stop.
        val history = activity.viewModel.historyRecord
        var seen = -1
        // The condition is evaluated before seen is updated. It holds only when the history has
        // more than one entry and its size matches the previous poll, taken at least 300 ms
        // earlier; sizes 2, 4, 4 end the wait on the third poll.
        SecondWork.waitFor { (history.size > 1 && history.size == seen).also { seen = history.size; Thread.sleep(300) } }
        // Row 3 of the bottom menu opens the effect dialog, and row 4 of that dialog's list is the
        // mirror.
        click(binding.rvBottomMenu, 3)
        val effects = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvDeduplication)
        click(effects, 4)
        val mirrored = { fragment.imgAdapter!!.clipList[1].isMirror }
        // Waiting until the latest history entry shows clip 1 mirrored ensures that undo reverts
        // the mirror and not an entry from the load.
        SecondWork.waitFor { (history.latest?.data as HistoryData?)?.imageList?.get(1)?.isMirror == true }
        assertTrue(mirrored())
        // imgCancelPre undoes and imgCancelNext redoes. Each change reaches the adapter
        // asynchronously, hence the waits.
        binding.imgCancelPre.performClick()
        SecondWork.waitFor { !mirrored() }
        assertTrue(!mirrored())
        binding.imgCancelNext.performClick()
        SecondWork.waitFor { mirrored() }
        assertTrue(mirrored())
    }

    @Test
    fun theLauncherToastsForAWorkWithoutLocalData() {
        // No work was saved under nowhere, so the launcher shows a toast and starts nothing.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityLauncherManager.startVideoSecondRationActivity(host, "nowhere", 1, "tok")
        SecondWork.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("当前作品无本地素材数据", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    /**
     * Returns null when there is no dialog or the dialog lacks the view, which lets waitFor poll
     * until it appears.
     */
    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog()?.findViewById<View>(id)

    /**
     * The list has six rows: the three lines plus a header for each change of speaker.
     */
    private fun type0() = start(Intent(RuntimeEnvironment.getApplication(), VideoSecondRationActivity::class.java)
        .putExtras(SecondWork.extras())).also { activity ->
        SecondWork.waitFor(30) { activity.findViewById<RecyclerView>(R.id.rvPlot)?.adapter?.itemCount == 6 }
    }

    /** Type 0, then "立即生成": the service rewrites the narration and the screen reloads on the dub tab. */
    private fun rewritten() = type0().also { activity ->
        activity.findViewById<View>(R.id.btnImmediateCreate).performClick()
        val dub = activity.fragments[1] as DubFragment
        // Rewriting goes through the service, so up to 60 s are allowed for the switch to tab 3
        // and its six rows.
        SecondWork.waitFor(60) { activity.currentTab == 3 && dub.binding?.rvPlot?.adapter?.itemCount == 6 }
    }

    /** Confirms the price dialog (its text is returned) and waits until the screen has loaded the work again. */
    private fun confirmPrice(activity: VideoSecondRationActivity, path: String, backend: BackendStandIn): String {
        // The request count and load count are taken before the dialog is confirmed, so the wait
        // below sees only what the confirmation causes.
        val before = backend.requestCount(path)
        var loads = 0
        activity.viewModel.plotExplanationListLiveData.observeForever { if (it.isSuccess) loads++ }
        // observeForever delivers the current value at once if there is one, so the snapshot is
        // taken after registering.
        val loaded = loads
        SecondWork.waitFor(30) { dialogView(R.id.confirmButton) != null }
        val text = (dialogView(R.id.titleTextView) as TextView).text.toString()
        dialogView(R.id.confirmButton)!!.performClick()
        // The wait needs both a request to path and a new successful load, showing the priced call
        // was made and the work reloaded.
        SecondWork.waitFor(60) { backend.requestCount(path) > before && loads > loaded }
        assertTrue(loads > loaded)
        return text
    }

    /** The dub tab's rewrite, paid for: the service rewrites the lines again and the dub tab shows them. */
    @Test
    fun theDubTabRewritesTheNarrationForPoints() {
        val backend = TestBackend.start().apply { grantPoints(100) }
        val activity = rewritten()
        (activity.fragments[1] as DubFragment).binding!!.llRebuild.performClick()
        // The rewrite costs 5 points, as read from the dialog's title.
        assertEquals("重新生成文案需要消耗5积分，是否继续？", confirmPrice(activity, "/api/v2/film/task/rewrite", backend))
        SecondWork.waitFor { activity.currentTab == 3 }
        assertEquals(3, activity.currentTab)
        assertEquals(6, (activity.fragments[1] as DubFragment).binding!!.rvPlot.adapter!!.itemCount)
    }

    /** "立即生成" rewrites the narration (tab 配音), "配音" dubs it and the work reloads as the edit timeline; "导出" exports. */
    @Test
    fun dubbingReloadsTheWorkIntoTheEditTimeline() {
        TestBackend.start().grantPoints(10)
        val activity = rewritten()
        assertEquals(3, activity.currentTab)

        // On tab 3 btnMainTop dubs the work; on tab 4, further down, the same button starts the
        // export.
        activity.viewBinding.btnMainTop.performClick()
        val fragment = activity.fragments[2] as EliminationFragment
        // Dubbing is allowed 90 s, because the work has to come back on tab 4 with all three
        // picture clips.
        SecondWork.waitFor(90) { activity.currentTab == 4 && fragment.imgAdapter?.clipList?.size == 3 }
        assertEquals(3, fragment.strtAdapter!!.getItems().size)
        assertEquals(3, NvsSteamManager.getInstance().timeline!!.getVideoTrackByIndex(0).clipCount)
        // The narrator's lines are spoken by the service and their speech is fetched for the timeline.
        val spoken = activity.viewModel.narrateData!!.videoContent!!.contentList.filter { it.isVoiceover }
        // Two of the three lines are the narrator Ann's, so two lines are voiced.
        assertEquals(2, spoken.size)
        // Each voiced line's audio file is non-empty, which shows its speech was fetched.
        assertTrue(spoken.all { File(it.audioData!!.path).length() > 0 })

        activity.viewBinding.btnMainTop.performClick()
        assertEquals(SecondVideoExportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The timeline menu's "配音" dubs the lines again for points and the timeline is built anew.
        val backend = TestBackend.start().apply { grantPoints(100) }
        // Row 5 of the timeline menu is its dub entry. The backend's points were raised to 100
        // just above to cover its 8-point price.
        click(fragment.binding!!.rvBottomMenu, 5)
        assertEquals("重新生成配音需要消耗8积分，是否继续？", confirmPrice(activity, "/api/v2/film/task/tts", backend))
        SecondWork.waitFor { fragment.imgAdapter?.clipList?.size == 3 }
        // The re-dub rebuilds the timeline on tab 4 rather than returning to the dub tab.
        assertEquals(4, activity.currentTab)
        assertEquals(3, fragment.imgAdapter!!.clipList.size)
    }

    /** Unpaid, the dub tab's rewrite asks to spend points and ends at the insufficient-points dialog. */
    @Test
    fun withoutPointsTheRewriteEndsAtTheInsufficientPointsDialog() {
        TestBackend.start().apply { revokePoints() }
        // Status 6 reopens the work on the dub tab, tab 3.
        SecondWork.save("unpaid") { status = 6 }
        val activity = reopen("unpaid")
        val dub = activity.fragments[1] as DubFragment
        SecondWork.waitFor(30) { activity.currentTab == 3 && dub.binding != null }
        dub.binding!!.llRebuild.performClick()
        SecondWork.waitFor(30) { dialogView(R.id.confirmButton) != null }
        // This confirms the price dialog. With points revoked, the recharge dialog follows.
        dialogView(R.id.confirmButton)!!.performClick()
        SecondWork.waitFor(30) { dialogView(R.id.btnRecharge) != null }
        assertTrue(dialogView(R.id.btnRecharge) != null)
    }

    /** Unpaid, "立即生成" is refused by the service and ends at the insufficient-points dialog; paid, the same try reaches the dub tab. */
    @Test
    fun withoutPointsImmediateCreateEndsAtTheInsufficientPointsDialog() {
        val backend = TestBackend.start().apply { revokePoints() }
        val activity = type0()
        val create = activity.findViewById<View>(R.id.btnImmediateCreate)
        create.performClick()
        SecondWork.waitFor(30) { dialogView(R.id.btnRecharge) != null }
        assertTrue(dialogView(R.id.btnRecharge) != null)
        // ivBack closes the recharge dialog so the retry starts without it.
        dialogView(R.id.ivBack)!!.performClick()

        // With points granted, the same button now reaches the dub tab.
        backend.grantPoints(10)
        create.performClick()
        val dub = activity.fragments[1] as DubFragment
        SecondWork.waitFor(60) { activity.currentTab == 3 && dub.binding?.rvPlot?.adapter?.itemCount == 6 }
        assertEquals(3, activity.currentTab)
    }

    /** The dub tab: the narrator's voice is picked and kept with the work; a line's edit icon opens its captions. */
    @Test
    fun theDubTabPicksTheNarratorsVoiceAndOpensTheCaptionEditor() {
        TestBackend.start()
        // Status 6 reopens on the dub tab; the saved voiceover type is narrator-calm.
        SecondWork.save("voiced") { status = 6 }
        val activity = reopen("voiced")
        val dub = activity.fragments[1] as DubFragment
        SecondWork.waitFor(30) { activity.currentTab == 3 && dub.binding?.rvPlot?.adapter?.itemCount == 6 }

        dub.binding!!.llReDub.performClick()
        // The voice dialog lists three roles; row 1 is picked and confirmed.
        SecondWork.waitFor(30) { (dialogView(R.id.rvVoiceRoleSelection) as RecyclerView?)?.adapter?.itemCount == 3 }
        click(dialogView(R.id.rvVoiceRoleSelection) as RecyclerView, 1)
        dialogView(R.id.btnConfirm)!!.performClick()
        // Finding narrator-bright in the stored JSON, where narrator-calm was saved, shows the
        // choice was kept with the work.
        SecondWork.waitFor { SecondWork.stored("voiced")!!.contains("narrator-bright") }
        assertTrue(SecondWork.stored("voiced")!!.contains("narrator-bright"))

        click(dub.binding!!.rvPlot, 0)
        // Row 1 is Ann's first line, Hello. Its edit icon starts DubChangeCaptionActivity with the
        // work's taskId.
        dub.binding!!.rvPlot.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivEditIcon).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DubChangeCaptionActivity::class.java.name, started.component!!.className)
        assertEquals("voiced", started.getStringExtra("taskId"))
        // The editor's result 10001 loads the work again.
        var loads = 0
        activity.viewModel.plotExplanationListLiveData.observeForever { if (it.isSuccess) loads++ }
        val loaded = loads
        // receiveResult delivers 10001 as the caption editor does on saving, and a new successful
        // load is expected after it.
        shadowOf(activity).receiveResult(started, 10001, null)
        SecondWork.waitFor { loads > loaded }
        assertTrue(loads > loaded)
    }

    /** Back prompts while the narration is unsaved; the task dialog's back button sends 1004 to the plug-in and closes. */
    @Test
    fun backPromptsWhileUnsavedAndTheTaskDialogsBackSends1004() {
        TestBackend.start().grantPoints(10)
        val messages = mutableListOf<Int>()
        MessageManager.getInstance().registerListener(object : IMessageListener {
            // Records each message's what and returns null.
            override fun onMessage(message: Message): Message? = null.also { messages += message.what }
        })
        val activity = type0()
        // Before generation the narration is unsaved, so back shows the discard prompt and leaves
        // the activity open; btnCancel then dismisses the prompt.
        activity.viewBinding.ivBack.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("退出当前界面将不会为您保存草稿？", (dialogView(R.id.tvContent) as TextView).text.toString())
        assertFalse(activity.isFinishing)
        dialogView(R.id.btnCancel)!!.performClick()

        activity.findViewById<View>(R.id.btnImmediateCreate).performClick()
        // btBack appears on the task dialog once generation is under way.
        SecondWork.waitFor(30) { dialogView(R.id.btBack)?.visibility == View.VISIBLE }
        dialogView(R.id.btBack)!!.performClick()
        // Exactly one message, 1004, has been sent, and the screen is finishing.
        assertEquals(listOf(1004), messages)
        assertTrue(activity.isFinishing)
    }
}
