/*
 * Robolectric tests that drive VideoEditingVModel and WorkInfoViewModel against a TestBackend
 * started inside each test. Each test creates a work on the backend, loads it through
 * loadWorkInfo, loadWorkInfoTask or setLocalData, and checks the resulting CartoonDraft from the
 * Room repository or from LiveData. Waits go through redraw.idleUntil, which spins the main looper
 * until a flag set by an observer turns true and fails the test if it never does. Room reads run
 * on an executor thread, and the database is closed after every test so the next test's app starts
 * without it.
 */
package com.syvavan.clip.module.ui.viewmodel

import R.EditorUtils
import redraw.idleUntil
import R.ToastUtil
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.network.NetRequest
import app.network.TestBackend
import app.repository.CartoonDraftRepository
import com.google.gson.Gson
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.host.TestMedia
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

/**
 * RobolectricTestRunner supplies the main Looper, Android views and the application filesDir that
 * these tests depend on.
 */
@RunWith(RobolectricTestRunner::class)
class VideoEditingVModelTest {
    /**
     * The third sentence contains a comma, so the subtitle list expected below has four entries
     * while the picture list keeps three.
     */
    private val story = """[{"text":"A fox wakes at dawn."},{"text":"It crosses the frozen river."},{"text":"Home at last, it sleeps."}]"""


    /** Room refuses the main thread. */
    private fun storedDraft(taskId: String) = Executors.newSingleThreadExecutor().submit<CartoonDraft> {
        // Reads the stored row by task id and parses its draft JSON with Gson; get() blocks the
        // test thread until the executor thread returns the parsed draft.
        Gson().fromJson(CartoonDraftRepository.getInstance().findByTaskId(taskId).draft, CartoonDraft::class.java)
    }.get()

    /** The editor's load: VideoEditingAct.initRequestData with the ChannelInfo of its Intent. */
    private fun load(taskId: String) = VideoEditingVModel().apply {
        // The task id goes in as ChannelInfo's second argument and has to be set before
        // loadWorkInfo runs.
        channelInfo = ChannelInfo("token", taskId)
        var loaded = false
        // observeForever needs no lifecycle owner; the flag takes whatever loadLocalData emits, so
        // a false emission keeps the wait going.
        loadLocalData.observeForever { loaded = it }
        // setup() creates, starts and resumes the activity, and the view model receives it only
        // through a WeakReference.
        loadWorkInfo(WeakReference(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()))
        // This runs the main looper for up to 20 s; idleUntil asserts the flag at the end, so a
        // load that never finishes fails here.
        idleUntil(20_000) { loaded }
    }

    /**
     * closeDraftDatabase waits for background saves, closes Room off the main thread and clears
     * the repository singleton.
     */
    @After
    fun closeDatabase() {
        redraw.closeDraftDatabase()
    }

    @Test
    fun theWorkLoadsIntoARoomDraftAndItsMediaDownload() {
        val taskId = TestBackend.start().createWork(mapOf("generateType" to "1", "sentences" to story))
        val vm = load(taskId)

        val draft = storedDraft(taskId)
        assertEquals(listOf("A fox wakes at dawn.", "It crosses the frozen river.", "Home at last, it sleeps."), draft.imgList!!.map { it.text })
        assertEquals(listOf("A fox wakes at dawn.", "It crosses the frozen river.", "Home at last,", "it sleeps."), draft.srtList.map { it.srt.text })
        assertEquals(3, draft.audioList.size)
        // The comparison uses a delta of 0.0, so the last picture must end at exactly the same
        // time as the last subtitle.
        assertEquals(draft.srtList.last().end, draft.imgList!!.last().end, 0.0)

        // the editor downloads the draft's media by md5 name into filesDir/cache/worker/ai
        val dir = RuntimeEnvironment.getApplication().filesDir.path + "/cache/worker/ai"
        // URLs and target paths are built in the same order, pictures first and then audio, so
        // each URL pairs with the path at the same index.
        val urls = draft.imgList!!.map { it.path!! } + draft.audioList.map { it.path!! }
        // Each file is named by the md5 hex of its URL, with .jpg for pictures and .wav for audio.
        val paths = draft.imgList!!.map { "$dir/${EditorUtils.md5Hex(it.path!!)}.jpg" } + draft.audioList.map { "$dir/${EditorUtils.md5Hex(it.path!!)}.wav" }
        var done = false
        vm.downloadImage(urls, paths).observeForever { done = it.isSuccess }
        idleUntil(20_000) { done }
        // Only a non-empty file is required; the content itself is not compared.
        assertTrue(paths.all { File(it).length() > 0 })
    }

    @Test
    fun aSecondLoadTakesTheRoomDraftWithoutAskingTheBackend() {
        val backend = TestBackend.start()
        val taskId = backend.createWork(mapOf("generateType" to "1", "sentences" to story))
        val first = load(taskId)
        // This is the request count after the first load; the second load must not raise it.
        val asked = backend.requestCount("/api/v2/work/info")

        val second = load(taskId)
        assertEquals(asked, backend.requestCount("/api/v2/work/info"))
        // An equal draftId shows that the second load reused the stored draft.
        assertEquals(first.draftId, second.draftId)
    }

    @Test
    fun aWorkTheBackendDoesNotHoldEndsInItsErrorToastWithTheDialogClosed() {
        TestBackend.start()
        ToastUtil.toast = null
        val vm = VideoEditingVModel().apply { channelInfo = ChannelInfo("token", "no-such-work") }
        var dismissed = false
        vm.defUI.dismissDialog.observeForever { dismissed = true }
        // Any emission here fails the test, so the error path must never report a loaded draft.
        vm.loadLocalData.observeForever { fail("loaded") }
        vm.loadWorkInfo(WeakReference(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()))
        // The wait ends on the first dismissDialog emission, whatever its value.
        idleUntil(20_000) { dismissed }
        assertEquals("no such task: no-such-work", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theRedrawScreensLoadTheWorkWithItsMediaDownloaded() {
        val taskId = TestBackend.start().createWork(mapOf("generateType" to "1", "sentences" to story))
        val loaded = StateLiveData<CartoonDraft>()
        var draft: CartoonDraft? = null
        // Only success states set draft; loading and error states are ignored.
        loaded.observeForever { if (it.isSuccess) draft = it.data }
        WorkInfoViewModel().loadWorkInfoTask(WeakReference(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()), loaded, taskId)
        idleUntil(20_000) { draft != null }
        // The trailing slash makes startsWith match only files inside this folder.
        val dir = RuntimeEnvironment.getApplication().filesDir.path + "/cache/worker/ai/"
        val media = draft!!.imgList!!.map { it.path!! } + draft!!.audioList.map { it.path!! }
        // Six entries means three pictures plus three audio files, one of each per sentence.
        assertEquals(6, media.size)
        assertTrue(media.all { it.startsWith(dir) && File(it).length() > 0 })
    }

    @Test
    fun eachGenerateTypeTheEditorBuildsGivesItsClipsSubtitlesAndAudio() {
        val backend = TestBackend.start()
        val video = TestMedia.video(File("target/test-media/montage.mp4"), 2.0).absolutePath
        val vm = VideoEditingVModel()
        // Each call creates a new work, fetches its info directly through NetRequest.service
        // inside runBlocking, and hands it to setLocalData, whose result must be non-null.
        fun draftOf(type: Int, extra: Map<String, String> = emptyMap()): CartoonDraft {
            val id = backend.createWork(mapOf("generateType" to "$type", "ratioId" to "1",
                "sentences" to """[{"text":"Rain.","start_time":0,"end_time":1500},{"text":"Sun.","start_time":1500,"end_time":4000}]""") + extra)
            return vm.setLocalData(runBlocking { NetRequest.service.fetchWorkInfo(id).data!!.info })!!
        }
        // cartoon: a picture a sentence at its times, its subtitles, the work's narration
        val cartoon = draftOf(2)
        assertEquals(listOf(0.0 to 1500.0, 1500.0 to 4000.0), cartoon.imgList!!.map { it.start to it.end })
        assertEquals(listOf("Rain.", "Sun."), cartoon.srtList.map { it.srt.text })
        // The narration file name carries 4000, which is the last sentence's end_time.
        assertTrue(cartoon.audioList.single().path!!.endsWith("narration-4000.wav"))
        assertEquals(1920, cartoon.ratioInfo!!.width)
        // local and emoji: spoken sentences with a picture each
        listOf(4, 8).forEach { type ->
            val d = draftOf(type)
            assertEquals(listOf("Rain.", "Sun."), d.imgList!!.map { it.text })
            assertEquals(2, d.audioList.size)
            assertTrue(d.imgList!!.all { it.path!!.endsWith(".png") })
        }
        // montage: the given videos, the subtitles, the sentences' speech
        val montage = draftOf(3, mapOf("videoMixList" to """[{"videoPath":"$video"}]"""))
        // A montage's imgList holds the given video path itself rather than a picture.
        assertEquals(listOf(video), montage.imgList!!.map { it.path })
        assertEquals(listOf("Rain.", "Sun."), montage.srtList.map { it.srt.text })
        assertEquals(2, montage.audioList.size)
    }

    @Test
    fun theMontageMenuListsBorderAndMirrorOnceAndADownloadIsNamedByItsContent() {
        val vm = WorkInfoViewModel()
        // Types 3 and 1 must each list BORDER and MIRROR exactly once, so a duplicated menu entry
        // fails.
        listOf(3, 1).forEach { type ->
            val values = vm.bottomMenuList(type).map { it.key }
            assertEquals(1, values.count { it == "BORDER" })
            assertEquals(1, values.count { it == "MIRROR" })
        }
        // The URL is used as a prefix with no separator added, so it is expected to end with a
        // slash.
        val base = TestBackend.start().url()
        listOf("gif", "png").forEach { format ->
            val download = Executors.newSingleThreadExecutor().submit<String?> { runBlocking { vm.downloadUrl("${base}assets/image/fox.$format") } }
            idleUntil(20_000) { download.isDone }
            // The returned local path keeps the source's extension and must point to a non-empty
            // file.
            assertTrue(download.get()!!.endsWith(".$format") && File(download.get()!!).length() > 0)
        }
    }
}
