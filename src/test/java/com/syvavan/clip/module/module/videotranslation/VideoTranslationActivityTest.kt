package com.syvavan.clip.module.module.videotranslation

import android.content.Intent
import android.media.MediaMetadataRetriever
import app.editing.EditingMenuFragment
import app.network.TestBackend
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.host.TestMedia
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import redraw.closeDraftDatabase
import redraw.idleUntil

/** The translation screen, started with the Intent EditMethod 9 builds, on a video, its translated audio and subtitles. */
@RunWith(RobolectricTestRunner::class)
class VideoTranslationActivityTest {
    private var screen: ActivityController<VideoTranslationActivity>? = null

    @After
    fun close() {
        screen?.pause()?.stop()?.destroy()
        closeDraftDatabase()
    }

    /** The screen with its draft on the timeline: a 6 s video of 160 x 120, a 6 s translated audio. */
    private fun open(taskId: String): EditingMenuFragment {
        val backend = TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        val video = TestMedia.video(File(app.cacheDir, "translation/$taskId.mp4"), 6.0, fps = 5)
        val source = DataSource.toDataSource(video.absolutePath)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120")
        val audio = TestMedia.audio(File(app.cacheDir, "translation/$taskId.m4a"), 6.0)
        // as VideoEditPlugin's EditMethod with generateType 9
        val intent = Intent(app, VideoTranslationActivity::class.java)
            .putExtra("channel_info_key", ChannelInfo("token", taskId))
            .putExtra("videoPath", video.path)
            .putExtra("translatedContentUrl", backend.createTranslation(audio.readBytes()))
            .putExtra("audioPath", audio.path)
        screen = Robolectric.buildActivity(VideoTranslationActivity::class.java, intent).setup()
        val menu = screen!!.get().supportFragmentManager.findFragmentById(R.id.flFragment) as EditingMenuFragment
        idleUntil { menu.strtAdapter?.getItems()?.isNotEmpty() == true }
        return menu
    }

    @Test
    fun theDraftsVideoAudioAndTranslatedSubtitlesAreOnTheTimeline() {
        open("tr-open")
        val timeline = NvsSteamManager.getInstance().timeline!!
        val clip = timeline.getVideoTrackByIndex(0).getClipByIndex(0)
        assertEquals(File(RuntimeEnvironment.getApplication().cacheDir, "translation/tr-open.mp4").path, clip.filePath)
        // the translated audio plays instead of the video's own sound
        assertEquals(0f, clip.volumeGain.leftVolume)
        val captions = generateSequence(timeline.firstCaption) { timeline.getNextCaption(it) }.map { it.text.replace("\n", "") }.toList()
        assertEquals(listOf("Translated line 1 (0:00-0:03)", "Translated line 2 (0:03-0:06)"), captions)
    }
}
