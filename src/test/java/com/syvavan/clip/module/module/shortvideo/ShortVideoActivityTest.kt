/*
 * Drives the original short video flow through the real screens under Robolectric, from the trim
 * screen's confirm to the wizard's later steps on ShortVideoActivity. The helpers build on one
 * another: trimmedAndStarted, then toStepTwo, then toStepThree, each calling the one before, so a
 * test starts from the step it needs. Work that finishes off the main thread is awaited with
 * idleUntil, which keeps running the main looper until a condition holds. The current step is read
 * in two ways: from the fragment in flFragment, and from the number stored under the task id.
 * Tests reach the refused branches by revoking or granting points on the shared backend.
 */
package com.syvavan.clip.module.module.shortvideo

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.clip.immediate.ImmediateVideoFragment
import app.clip.immediate.RoleFragment
import app.clip.immediate.RoleFragment2
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import app.clip.immediate.ShortVideoEliminationFragment
import app.network.TestBackend
import app.role.nickname.RoleNicknameDialog2
import com.cynevel.lib.utils.SPUtils
import com.syvavan.clip.module.ActivityLauncherManager
import com.syvavan.clip.module.ModuleResources.ViewIds
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.ui.secondreation.SecondVideoExportActivity
import com.syvavan.host.TestMedia
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast

/** The original short video (原创): FilmOriginalEdit's trim screen, then the wizard's steps on ShortVideoActivity. */
@RunWith(RobolectricTestRunner::class)
class ShortVideoActivityTest {
    /**
     * JUnit 4 makes a new instance for each test method, so every test gets its own TestBackend
     * that starts with 10 points. A test that needs the unpaid path revokes them only once the
     * free steps it relies on are done.
     */
    private val backend = TestBackend.start().apply { grantPoints(10) }

    /**
     * Polls done and, between tries, runs the main looper's queued work and sleeps 20 ms, so
     * callbacks posted by background work actually run. When limitMs passes it returns quietly,
     * and the assertion or !! that follows reports the failure. With the default 30 000 ms that is
     * at most about 1500 rounds.
     */
    private fun idleUntil(limitMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + limitMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
    }

    /**
     * The wizard's current step is whichever fragment sits in flFragment. This is null before the
     * first step is added.
     */
    private fun ShortVideoActivity.step() = supportFragmentManager.findFragmentById(ViewIds.flFragment)
    /**
     * Looks only in the most recently created dialog. It returns null when there is no dialog or
     * no such view, which idleUntil conditions treat as "not yet".
     */
    private fun dialogView(id: Int): View? = ShadowDialog.getLatestDialog()?.findViewById(id)

    /** EditMethod 6's start: ActivityLauncherManager.startShortVideoActivity(activity, taskId, 1, token); the Intent it starts. */
    private fun reopened(from: ShortVideoActivity, taskId: String): Intent {
        // The launcher starts from the given activity. The resulting Intent is taken from that
        // activity's shadow queue and is not run here.
        ActivityLauncherManager.startShortVideoActivity(from, taskId, 1, "token-1")
        var started: Intent? = null
        // nextStartedActivity removes the entry it returns, so it is kept in started the first
        // time one appears. A second call would return the next entry or null.
        idleUntil { shadowOf(from).nextStartedActivity?.also { started = it } != null }
        // If nothing was started within the limit, started is still null and the !! fails the
        // test.
        return started!!
    }

    /** FilmOriginalEdit's Intent (VideoEditPlugin) on a 13 s video; confirm starts ShortVideoActivity, which is run. */
    private fun trimmedAndStarted(): ShortVideoActivity {
        val app = RuntimeEnvironment.getApplication()
        val video = TestMedia.video(File(app.cacheDir, "media/original.mp4"), 13.0)
        // Android's media reader (Robolectric's) is told the video's size.
        val source = DataSource.toDataSource(video.absolutePath)
        // The metadata is keyed by this data source, so a MediaMetadataRetriever opened on the
        // same path reports 160 x 120.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120")
        val intent = Intent(app, ShortVideoCutOutVideoActivity::class.java).putExtra("token", "token-1")
            .putExtra("videoPath", video.path).putExtra("cutTime", 1200000L).putExtra("options", "[]")
            .putExtra("uid", "uid-1").putExtra("voiceover", "").putExtra("thumbnailPath", "")
        val cut = Robolectric.buildActivity(ShortVideoCutOutVideoActivity::class.java, intent).setup().get()
        // Confirming must finish the trim screen and queue ShortVideoActivity at step 0, carrying
        // the video as VideoData.
        cut.viewBinding.btnConfirm.performClick()
        assertTrue(cut.isFinishing)
        val next = shadowOf(cut).nextStartedActivity
        assertEquals(ShortVideoActivity::class.java.name, next.component!!.className)
        assertEquals(0, next.getIntExtra("step", -1))
        val videoData = next.getParcelableExtra<VideoData>("videoData")!!
        assertEquals(video.path, videoData.path)
        // The untrimmed 13.0 s file comes through with a trimOut of 13003.
        assertEquals(13003L, videoData.trimOut)
        // setup runs create, start and resume, so the step-0 fragment is attached before the
        // caller reads step().
        return Robolectric.buildActivity(ShortVideoActivity::class.java, next).setup().get()
    }

    /** Step 0: the plot analysed from the video, both roles named in SetRoleDialog, "立即生成" → step 2. */
    private fun toStepTwo(): ShortVideoActivity {
        val activity = trimmedAndStarted()
        val role = activity.step() as RoleFragment
        // The plot analysis fills RoleFragment's adapter asynchronously. Four rows means it has
        // finished.
        idleUntil { role.characterAdapter.itemCount == 4 }
        role.binding!!.llChoseRole.performClick()
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(ViewIds.rvCharacterList)
        // Dialog contents are not laid out by themselves here. Measuring and laying out at 1080 x
        // 1920 creates the child rows; without this, childCount is 0 and first throws
        // NoSuchElementException.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        // Index i picks the row labelled "Speaker i+1", so Anna names Speaker 1 and Ben names
        // Speaker 2.
        for ((i, name) in listOf("Anna", "Ben").withIndex()) {
            (0 until rows.childCount).map { rows.getChildAt(it) }
                .first { it.findViewById<TextView>(ViewIds.tvRoleName).text == "Speaker ${i + 1}" }
                .findViewById<View>(ViewIds.tvWorkText).performClick()
            // Lets the rename dialog's fragment transaction commit, so it can be found by its tag.
            shadowOf(Looper.getMainLooper()).idle()
            val rename = activity.supportFragmentManager.findFragmentByTag("RoleNicknameModifyDialog") as RoleNicknameDialog2
            // named once its nickname rules are shown (they answer on IO), as a person would
            idleUntil { rename.binding!!.viewPagerNickName.adapter != null }
            rename.binding!!.etNicknameInput.setText(name)
            rename.binding!!.btnConfirm.performClick()
            // Lets the confirmed name reach the adapter before the next row is looked up.
            shadowOf(Looper.getMainLooper()).idle()
        }
        ShadowDialog.getLatestDialog().dismiss()
        // speakMap is keyed by the speaker number as a string, so "2" is the row just named Ben.
        assertEquals("Ben", role.characterAdapter.speakMap!!["2"]!!.speakNickName)
        role.binding!!.btnImmediateCreate.performClick()
        idleUntil { activity.step() is ImmediateVideoFragment }
        // The step is stored under the task id and read with a default of 0, so 2 proves that step
        // 2 was written.
        assertEquals(2, SPUtils.get(activity.currentTaskId, 0))
        val dub = activity.step() as ImmediateVideoFragment
        // Step 2's lines load asynchronously. toStepThree needs them before it can dub.
        idleUntil { dub.adapter!!.itemCount > 0 }
        return activity
    }

    /** Step 2's "配音": a voice picked → the narration dubbed (the first dub asks no points) → step 3's edit timeline. */
    private fun toStepThree(): Pair<ShortVideoActivity, ShortVideoEliminationFragment> {
        val activity = toStepTwo()
        // The top button's label follows the step: "配音" at step 2 and "导出" at step 3.
        assertEquals("配音", activity.viewBinding.btnMainTop.text)
        activity.viewBinding.btnMainTop.performClick()
        // Pressing the button opens the voice picker. Its role list marks the point where the
        // picker is ready.
        idleUntil { dialogView(ViewIds.rvVoiceRoleSelection) != null }
        // the default voice has no volume of its own: the slider starts in the middle
        assertEquals(50, (dialogView(ViewIds.seekBarVolume) as android.widget.SeekBar).progress)
        // The default voice is confirmed. Because this first dub asks no points, the 10 granted
        // points are still there afterwards.
        dialogView(ViewIds.btnConfirm)!!.performClick()
        idleUntil { activity.step() is ShortVideoEliminationFragment }
        val edit = activity.step() as ShortVideoEliminationFragment
        // The edit timeline's clips load asynchronously. The fragment is only returned once at
        // least one clip is present.
        idleUntil { (edit.imgAdapter?.clipList?.size ?: 0) > 0 }
        return activity to edit
    }

    /** The edit timeline after the dub; "导出" → export screen; EditMethod 6 reopens the work at step 3. */
    @Test
    fun narrationDubbedOpensTheEditTimeline() {
        // Reaching step 3 also means the first dub ran without spending points.
        val (activity, edit) = toStepThree()
        // The narration line, then Ben's two lines, on the timeline.
        assertEquals(3, edit.imgAdapter!!.clipList.size)
        // The subtitle list holds one entry per clip: the narration line and Ben's two lines.
        assertEquals(3, edit.strtAdapter!!.getItems().size)
        // The task id now stores step 3, which is what a later reopen reads.
        assertEquals(3, SPUtils.get(activity.currentTaskId, 0))

        assertEquals("导出", activity.viewBinding.btnMainTop.text)
        activity.viewBinding.btnMainTop.performClick()
        // The export screen is only queued on the shadow, so the activity itself stays usable for
        // the reopen below.
        assertEquals(SecondVideoExportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // EditMethod 6 (the launcher: taskId, step 1, token) reopens the stored step.
        val again = Robolectric.buildActivity(ShortVideoActivity::class.java, reopened(activity, activity.currentTaskId!!)).setup().get()
        // Although the launcher passes step 1, the stored step 3 decides the fragment shown.
        assertTrue(again.step() is ShortVideoEliminationFragment)
    }

    /** Step 3's menu "配音" goes back to step 2 (pre-step); dubbing again asks the point check (its price confirmed): unpaid ends at InsufficientPointsDialog. */
    @Test
    fun dubbingAgainWithoutPointsEndsAtTheInsufficientPointsDialog() {
        val (activity, edit) = toStepThree()
        // Points are revoked only after the free first dub, so the flow still reaches step 3 and
        // only the second dub meets the check.
        backend.revokePoints()
        val menu = edit.binding!!.rvBottomMenu
        // Laying out the menu at 1080 x 200 creates its item views; without it the search for "配音"
        // finds no child.
        menu.measure(0, 0); menu.layout(0, 0, 1080, 200)
        (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it.findViewById<TextView>(ViewIds.tv_name).text == "配音" }.performClick()
        idleUntil { activity.step() is ImmediateVideoFragment }
        val dub = activity.step() as ImmediateVideoFragment
        // Pressing the top button again is only done once the lines have loaded and a voice is
        // selected.
        idleUntil { dub.adapter!!.itemCount > 0 && dub.selectedVoiceover != null }
        activity.viewBinding.btnMainTop.performClick()
        // isShown waits until the points prompt is actually on screen, not merely created.
        idleUntil { dialogView(ViewIds.confirmButton)?.isShown == true }
        dialogView(ViewIds.confirmButton)!!.performClick()
        // Confirming the price with no points leads to InsufficientPointsDialog, whose recharge
        // button appears asynchronously.
        idleUntil { dialogView(ViewIds.btnRecharge) != null }
        dialogView(ViewIds.btnRecharge)!!.performClick()
        // Recharge sets result code 1005 on the activity.
        assertEquals(1005, shadowOf(activity).resultCode)
    }

    /** Unpaid, the plot analysis (audio to text) is refused by the service and ends at InsufficientPointsDialog; paid, the same try lists the plot. */
    @Test
    fun withoutPointsThePlotAnalysisEndsAtTheInsufficientPointsDialog() {
        // With no points, the plot analysis started at step 0 is refused.
        backend.revokePoints()
        trimmedAndStarted()
        idleUntil { dialogView(ViewIds.btnRecharge) != null }
        assertTrue(dialogView(ViewIds.btnRecharge) != null)

        // After points are granted, the same trim flow starts a new ShortVideoActivity, and its
        // analysis lists four rows.
        backend.grantPoints(10)
        val role = trimmedAndStarted().step() as RoleFragment
        idleUntil { role.characterAdapter.itemCount == 4 }
        assertEquals(4, role.characterAdapter.itemCount)
    }

    /** A multi-tap on the screen clears the work's data after a confirm, then the screen closes. */
    @Test
    fun multiTapClearsTheWorksData() {
        val (activity, _) = toStepThree()
        // The draft's three images match the three clips on the timeline.
        assertEquals(3, activity.shortVideoViewModel.cartoonDraft!!.imgList!!.size)
        // clickCount is reached through the class itself, so its value outlives a single test. It
        // is reset so that a count left over from an earlier test does not change how many taps
        // open the prompt.
        app.transition.MultiClickHelper.clickCount = 0
        // Six taps on the root open the clear prompt.
        repeat(6) { activity.viewBinding.llRoot.performClick() }
        dialogView(ViewIds.confirmButton)!!.performClick()
        idleUntil { dialogView(ViewIds.txt_confirm) != null }
        // The data is already cleared when the second dialog appears. Its confirm only closes the
        // screen.
        assertTrue(activity.shortVideoViewModel.cartoonDraft!!.imgList!!.isEmpty())
        dialogView(ViewIds.txt_confirm)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    /** EditMethod 6 on a work left at step 1 opens RoleFragment2 with its lines; a line is edited, and played on a tap. */
    @Test
    fun stepOneReopensTheRolesAndALineIsEditedAndPlayed() {
        val first = trimmedAndStarted()
        val role = first.step() as RoleFragment
        idleUntil { role.characterAdapter.itemCount == 4 }
        // The task id comes from the analysis result. At this point its stored step is 1.
        val taskId = first.shortVideoViewModel.shortVideoLiveData.value!!.data!!.taskId
        // The stored step 1 makes the reopened screen show RoleFragment2 rather than RoleFragment.
        val activity = Robolectric.buildActivity(ShortVideoActivity::class.java, reopened(first, taskId!!)).setup().get()
        val roles = activity.step() as RoleFragment2
        idleUntil { roles.characterAdapter.itemCount == 4 }
        val rows = roles.binding!!.rvPlot
        // Lays the plot list out so the view holders at positions 1 and 2 exist.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)

        // Row 1's edit icon opens a text dialog. Its input and confirm ids come from the libcore
        // resources.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(ViewIds.ivEditIcon).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.syvavan.libcore.R.id.etInput).text = "Anna's second line, edited"
        dialogView(com.syvavan.libcore.R.id.btnConfirm)!!.performClick()
        assertEquals("Anna's second line, edited", roles.characterAdapter.dataList[1].text)

        // Tapping the whole row, not its icon, plays that line. Playback is read off the
        // NvsSteamManager instance.
        rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertTrue(NvsSteamManager.getInstance().isPlaying)
    }

    /** A body line under 10 characters is not dubbed. */
    @Test
    fun shortNarrationIsRefused() {
        val activity = toStepTwo()
        val dub = activity.step() as ImmediateVideoFragment
        // "太短" is two characters, under the ten the check requires.
        dub.adapter!!.plots[0].text = "太短"
        // reDub is called directly with null, so no button or view is involved.
        dub.reDub(null)
        assertEquals("解说文案不能少于10个字", ShadowToast.getTextOfLatestToast())
        // The refusal leaves the wizard at step 2.
        assertTrue(activity.step() is ImmediateVideoFragment)
    }
}
