package montage

import android.content.Intent
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.network.TestBackend
import com.google.gson.Gson
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.hotmontage.HotMontageActivity
import com.syvavan.clip.module.ui.secondreation.SecondVideoExportActivity
import com.syvavan.host.TestMedia
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata
import org.robolectric.shadows.util.DataSource.toDataSource
import redraw.closeDraftDatabase
import redraw.idleUntil

/** FilmSuperEdit's screen: the plot of the given videos, the chosen lines' clips on the timeline, export. */
@RunWith(RobolectricTestRunner::class)
class HotMontageActivityTest {

    @After
    fun closeDatabase() = closeDraftDatabase()

    @Test
    fun chosenLinesBecomeTheMontageTimelineAndExport() {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        val videos = listOf("m1", "m2").map { TestMedia.video(File(app.cacheDir, "media/$it.mp4"), 2.0).path }
        // The Android host's metadata retriever answers the videos' facts (Robolectric knows none by itself).
        for (v in videos) mapOf(METADATA_KEY_DURATION to "2000", METADATA_KEY_VIDEO_WIDTH to "160",
            METADATA_KEY_VIDEO_HEIGHT to "120").forEach { (k, x) -> addMetadata(toDataSource(v), k, x) }
        val content = """{"speakList":[{"speakId":"s1","speakName":"Fox"}],"contentList":[
            {"speakId":"s1","text":"A fox wakes.","start_time":0,"end_time":2500},
            {"speakId":"s1","text":"It crosses the river.","start_time":2500,"end_time":4000}]}"""
        // The Intent VideoEditPlugin's FilmSuperEdit builds.
        val intent = Intent(app, HotMontageActivity::class.java).putExtra("token", "t")
            .putExtra("videoList", Gson().toJson(videos)).putExtra("videoContent", content).putExtra("thumbnailPath", "")
        val activity = Robolectric.buildActivity(HotMontageActivity::class.java, intent).setup().get()
        val plot = activity.findViewById<RecyclerView>(ModuleResources.ViewIds.rvPlot)
        idleUntil { plot.adapter?.itemCount == 4 }
        plot.measure(0, 0); plot.layout(0, 0, 1000, 2000)

        // Tick the second line only; "下一步" saves it and opens the edit step with its clip alone.
        plot.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(ModuleResources.ViewIds.ivSelectedIcon).performClick()
        activity.viewBinding.btnMainTop.performClick()
        val track = { NvsSteamManager.getInstance().timeline?.getVideoTrackByIndex(0) }
        idleUntil { activity.step == 2 && track()?.clipCount == 1 }
        assertEquals("导出", activity.viewBinding.btnMainTop.text.toString())
        val clip = track()!!.getClipByIndex(0)
        assertEquals(listOf(videos[1], 1_500_000L), listOf(clip.filePath, clip.outPoint - clip.inPoint))

        activity.viewBinding.btnMainTop.performClick()
        assertEquals(SecondVideoExportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
