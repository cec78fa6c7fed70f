/*
 * Builds a 35 s, 160 x 120 video at 5 fps, registers its duration and size with Robolectric's
 * metadata shadow, and checks that DeduplicationEditViewModel.disVideoData cuts it into slices and
 * posts a draft through videoLiveData. video() is shared with the activity test in the same
 * package.
 */
package dedup

import android.media.MediaMetadataRetriever
import redraw.idleUntil
import app.network.TestBackend
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.ui.deduplicationedit.DeduplicationEditViewModel
import com.syvavan.host.TestMedia
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** A 35 s video of 160 x 120; Android's media reader (Robolectric's) is told its facts. */
fun video(): File {
    // TestMedia writes a real file, but the shadow retriever knows nothing about it until the
    // metadata below is added under the same data source.
    val file = TestMedia.video(File(RuntimeEnvironment.getApplication().cacheDir, "dedup/in.mp4"), 35.0, fps = 5)
    val source = DataSource.toDataSource(file.absolutePath)
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "35000")
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160")
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120")
    return file
}

@RunWith(RobolectricTestRunner::class)
class DeduplicationEditViewModelTest {


    @Test
    fun disVideoDataSlicesTheVideoIntoADraftWithItsOptions() {
        TestBackend.start()
        val path = video().path
        val vm = DeduplicationEditViewModel()
        var draft: CartoonDraft? = null
        // Only a successful result is kept; idleUntil below waits for one.
        vm.videoLiveData.observeForever { if (it.isSuccess) draft = it.data }
        vm.disVideoData(null, path, """[{"key":"random_mirror","default":true},{"key":"random_rotation","default":true}]""")
        idleUntil(30_000) { draft != null }
        val clips = draft!!.imgList!!
        // Slices are at most 30 000 ms: 0 to 30000, then the 5 s rest, all from the same path.
        assertEquals(listOf(0.0 to 30000.0, 30000.0 to 35000.0), clips.map { it.start to it.end })
        assertTrue(clips.all { it.path == path })
        // during is in seconds: 35000 ms gives 35.
        assertEquals(35f, draft!!.during, 0.01f)
        assertEquals(path, draft!!.localVideoPath)
        assertEquals(160 to 120, draft!!.ratioWidth to draft!!.ratioHeight)
    }
}
