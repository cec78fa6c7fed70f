package dedup

import android.media.MediaMetadataRetriever
import redraw.idleUntil
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.network.TestBackend
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.ui.deduplicationedit.DeduplicationEditViewModel
import com.syvavan.host.TestMedia
import java.io.File
import java.lang.ref.WeakReference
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

@RunWith(RobolectricTestRunner::class)
class DeduplicationEditViewModelTest {


    /** A 35 s video of 160 x 120; Android's media reader (Robolectric's) is told its facts. */
    private fun video(): File {
        val file = TestMedia.video(File(RuntimeEnvironment.getApplication().cacheDir, "dedup/in.mp4"), 35.0, fps = 5)
        val source = DataSource.toDataSource(file.absolutePath)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "35000")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120")
        return file
    }

    @Test
    fun disVideoDataSlicesTheVideoIntoADraftWithItsOptions() {
        TestBackend.start()
        val path = video().path
        val vm = DeduplicationEditViewModel()
        var draft: CartoonDraft? = null
        vm.videoLiveData.observeForever { if (it.isSuccess) draft = it.data }
        vm.disVideoData(null, path, """[{"key":"random_mirror","default":true},{"key":"random_rotation","default":true}]""")
        idleUntil(30_000) { draft != null }
        val clips = draft!!.imgList!!
        assertEquals(listOf(0.0 to 30000.0, 30000.0 to 35000.0), clips.map { it.start to it.end })
        assertTrue(clips.all { it.path == path })
        assertEquals(35f, draft!!.during, 0.01f)
        assertEquals(path, draft!!.localVideoPath)
        assertEquals(160 to 120, draft!!.ratioWidth to draft!!.ratioHeight)
    }

    @Test
    fun subtitleRecognitionAsksForPointsThenLaysTheSubtitlesOut() {
        val backend = TestBackend.start().apply { revokePoints() }
        val path = video().path
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val vm = DeduplicationEditViewModel()
        var items: List<CartoonTimelineItem>? = null
        var error: String? = null
        vm.workInfoLiveData.observeForever {
            if (it.isSuccess) items = it.data
            if (it.isError) error = it.error
        }
        fun dialogView(id: Int) = ShadowDialog.getLatestDialog()?.findViewById<View>(id)

        // Unpaid: the price is confirmed, the check refuses and the insufficient-points dialog opens.
        vm.recognitionSubtitle(WeakReference(activity), path)
        idleUntil(30_000) { dialogView(ModuleResources.ViewIds.confirmButton) != null }
        dialogView(ModuleResources.ViewIds.confirmButton)!!.performClick()
        idleUntil(30_000) { dialogView(ModuleResources.ViewIds.btnRecharge) != null }
        idleUntil(30_000) { error == "未开通会员" }
        dialogView(ModuleResources.ViewIds.btnRecharge)!!.performClick()
        assertEquals(1005, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)

        backend.grantPoints(100)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        vm.recognitionSubtitle(WeakReference(host), path)
        idleUntil(30_000) { dialogView(ModuleResources.ViewIds.confirmButton)?.isShown == true }
        dialogView(ModuleResources.ViewIds.confirmButton)!!.performClick()
        idleUntil(30_000) { items != null }
        assertTrue(items!!.isNotEmpty())
        assertEquals(0.0, items!!.first().start, 0.0)
        assertTrue(items!!.all { !it.srt.text.isNullOrEmpty() })
    }
}
