/*
 * Feeds HotMontageViewModel two 2 s videos and a two-line script, checks the plot it lists and the
 * clip each line maps to, then saves one clip and reloads the work with a fresh view model.
 * Results arrive through LiveData observed forever and polled with idleUntil. The draft database
 * is closed after the test.
 */
package montage

import app.network.TestBackend
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.PlotExplanation
import com.syvavan.clip.module.module.hotmontage.HotMontageViewModel
import com.syvavan.host.TestMedia
import java.io.File
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata
import org.robolectric.shadows.util.DataSource.toDataSource
import redraw.closeDraftDatabase
import redraw.idleUntil

@RunWith(RobolectricTestRunner::class)
class HotMontageViewModelTest {

    @After
    fun closeDatabase() = closeDraftDatabase()

    @Test
    fun videosAndContentGiveThePlotTheChosenClipsAreKeptForReopening() {
        TestBackend.start().grantPoints(10)
        val app = RuntimeEnvironment.getApplication()
        val a = TestMedia.video(File(app.cacheDir, "media/montage1.mp4"), 2.0).path
        val b = TestMedia.video(File(app.cacheDir, "media/montage2.mp4"), 2.0).path
        // The Android host's metadata retriever answers the durations (Robolectric knows none by itself).
        listOf(a, b).forEach { addMetadata(toDataSource(it), METADATA_KEY_DURATION, "2000") }
        // Two lines for one speaker: 0 to 2.5 s and 2.5 to 4 s in milliseconds.
        val content = """{"speakList":[{"speakId":"s1","speakName":"Fox"}],"contentList":[
            {"speakId":"s1","text":"A fox wakes.","start_time":0,"end_time":2500},
            {"speakId":"s1","text":"It crosses the river.","start_time":2500,"end_time":4000}]}"""
        val vm = HotMontageViewModel()
        var plots: List<PlotExplanation>? = null
        vm.plotExplanationLiveData.observeForever { if (it.isSuccess) plots = it.data }
        vm.disVideoData(listOf(a, b), content, "")
        idleUntil { plots != null }
        // The speaker's header, its lines, then the no-role header.
        assertEquals(listOf(null, "A fox wakes.", "It crosses the river.", null), plots!!.map { it.plotChild?.text })
        // Clips are laid end to end over the videos: the second line starts 0.5 s into the second video.
        val second = plots!![2].plotChild!!.cartoonImgClip!!
        // The videos lie end to end at 0–2 s and 2–4 s. The second line starts at 2.5 s, which is
        // 0.5 s into b (500_000 µs), and ends at 4 s, 2 s into b.
        assertEquals(listOf(b, 500_000L, 2_000_000L), listOf(second.path, second.trimIn, second.trimOut))

        var saved = false
        // Only the second line's clip is saved under the draft's task id.
        vm.saveSelectData(vm.cartoonDraft!!.taskId!!, listOf(second)).observeForever { saved = it.isSuccess }
        idleUntil { saved }
        val reopened = HotMontageViewModel()
        var draft: CartoonDraft? = null
        reopened.videoLiveData.observeForever { if (it.isSuccess) draft = it.data }
        // A new view model loads the work by task id, and only b's clip comes back.
        reopened.loadWorksInfo(vm.cartoonDraft!!.taskId!!, true)
        idleUntil { draft != null }
        assertEquals(listOf(b), draft!!.imgList!!.map { it.path })
    }
}
