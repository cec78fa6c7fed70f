/*
 * Opens the translation screen with the Intent built for generateType 9: a video, a translated
 * audio and translated content created on TestBackend. It waits until the draft's subtitles appear
 * in EditingMenuFragment. Each test then uses one bottom-menu feature and checks the result on the
 * NvsSteamManager timeline or in the stored draft. Small extension helpers tap a menu item by
 * name, confirm the text popup or leave the screen through its save prompt. Each test uses its own
 * task id, so file paths and database rows stay separate. The activity and the draft database are
 * closed after every test.
 */
package com.syvavan.clip.module.module.videotranslation

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.editing.callback.BottomMenuAdapter
import app.util.lastClickTime
import com.syvavan.clip.module.bean.BottomMenu
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.ui.secondreation.SecondVideoExportActivity
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import app.editing.EditingMenuFragment
import app.network.TestBackend
import app.repository.CartoonDraftRepository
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
        // If open was never reached, screen is null and only the draft database is closed.
        screen?.pause()?.stop()?.destroy()
        closeDraftDatabase()
    }

    /** The screen with its draft on the timeline: a 6 s video of 160 x 120, a 6 s translated audio. */
    private fun open(taskId: String): EditingMenuFragment {
        val backend = TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        // Files are named after the task id, so each test writes its own video and audio.
        val video = TestMedia.video(File(app.cacheDir, "translation/$taskId.mp4"), 6.0, fps = 5)
        val source = DataSource.toDataSource(video.absolutePath)
        // The shadowed retriever reports 6000 ms and 160 x 120 for this path.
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
        // The draft loads asynchronously. A non-empty subtitle list marks that it is on the
        // timeline.
        idleUntil { menu.strtAdapter?.getItems()?.isNotEmpty() == true }
        return menu
    }

    @Test
    fun theDraftsVideoAudioAndTranslatedSubtitlesAreOnTheTimeline() {
        open("tr-open")
        val timeline = NvsSteamManager.getInstance().timeline!!
        val media = File(RuntimeEnvironment.getApplication().cacheDir, "translation")
        val clip = timeline.getVideoTrackByIndex(0).getClipByIndex(0)
        assertEquals(File(media, "tr-open.mp4").path, clip.filePath)
        // the translated audio plays instead of the video's own sound
        assertEquals(File(media, "tr-open.m4a").path, timeline.getAudioTrackByIndex(0).getClipByIndex(0).filePath)
        // The video clip's left gain is 0, so only the translated audio is heard.
        assertEquals(0f, clip.volumeGain.leftVolume)
        // (the engine breaks a caption into lines that fit the 160 px frame)
        val captions = generateSequence(timeline.firstCaption) { timeline.getNextCaption(it) }.map { it.text.replace("\n", "") }.toList()
        assertEquals(listOf("Translated line 1 (0:00-0:03)", "Translated line 2 (0:03-0:06)"), captions)
    }

    /** Taps the V2 menu's item [name]. */
    private fun EditingMenuFragment.tapMenu(name: String) {
        val list = binding!!.rvBottomMenu
        // The menu position is found by the item's name in the adapter data.
        val index = (list.adapter as BottomMenuAdapter).data.indexOfFirst { (it as BottomMenu).name == name }
        // Scrolling and then idling binds the holder at that position; otherwise
        // findViewHolderForAdapterPosition may return null.
        list.scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The popups are looked up on the window's decor view, not in the fragment's own view.
     */
    private val EditingMenuFragment.screen get() = requireActivity().window.decorView

    /** The style popup's text, confirmed. */
    private fun EditingMenuFragment.confirmText(text: String) {
        screen.findViewById<EditText>(R.id.edt).setText(text)
        // lastClickTime is reset so the confirm click is not dropped as too soon after the
        // previous one.
        lastClickTime = 0L
        screen.findViewById<View>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun subtitleEditsTheCaptionAtThePlayhead() {
        val menu = open("tr-subtitle")
        // The screen opens with the playhead at 0, so "字幕" edits the first caption.
        menu.tapMenu("字幕")
        menu.confirmText("Hello fox")
        assertEquals("Hello fox", NvsSteamManager.getInstance().timeline!!.firstCaption.text.replace("\n", ""))
    }

    @Test
    fun titleGoesOnThePreview() {
        val menu = open("tr-title")
        menu.tapMenu("标题")
        menu.confirmText("A fox")
        // (the title is put on the timeline on IO)
        idleUntil { NvsSteamManager.getInstance().currentTitle != null }
        assertEquals("A fox", NvsSteamManager.getInstance().currentTitle!!.text.replace("\n", ""))
    }

    @Test
    fun musicPickedPlaysUnderTheVideo() {
        val menu = open("tr-music")
        menu.tapMenu("音乐")
        // In the music panel, music_option_bgm opens the MusicSetDialog.
        menu.screen.findViewById<View>(R.id.music_option_bgm).performClick()
        idleUntil { menu.parentFragmentManager.findFragmentByTag("MusicSetDialog")?.view != null }
        val root = menu.parentFragmentManager.findFragmentByTag("MusicSetDialog")!!.requireView()
        val list = root.findViewById<RecyclerView>(R.id.recyclerView_music)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0)
        // Lays the list out so the first row's holder exists before its check box is tapped.
        list.layout(0, 0, 1080, 1200)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.text_check).performClick()
        root.findViewById<View>(R.id.text_confirm).performClick()
        // Audio track 1 holds the picked music. Track 0 keeps the translated audio.
        val bgm = NvsSteamManager.getInstance().timeline!!.getAudioTrackByIndex(1)
        idleUntil { bgm.clipCount == 1 }
        assertTrue(bgm.getClipByIndex(0).filePath.endsWith("/assets/audio/bgm-morning-walk-30s.wav"))
    }

    /** Picks the first entry of the filter popup [name] opens ("none") and confirms it. */
    private fun EditingMenuFragment.pickFirstOf(name: String) {
        tapMenu(name)
        val list = screen.findViewById<RecyclerView>(R.id.recycler)
        // More than one entry means the list has loaded beyond its first, "none" entry.
        idleUntil { (list.adapter?.itemCount ?: 0) > 1 }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        screen.findViewById<View>(R.id.text_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun filterBorderAndStickerPicksStayOnTheClip() {
        val menu = open("tr-filter")
        menu.pickFirstOf("滤镜")
        menu.pickFirstOf("边框")
        menu.pickFirstOf("特效")
        val clip = menu.imgAdapter!!.clipList[0]
        // Choosing "none" leaves an empty name for the filter, the border and the special effect.
        assertEquals(listOf("", "", ""), listOf(clip.filter?.name, clip.border?.name, clip.specialEffect?.name))
    }

    /** The blur setting stored for the work [taskId] (read off the main thread, as Room asks). */
    private fun storedBlur(taskId: String) = Executors.newSingleThreadExecutor().submit<String?> {
        CartoonDraftRepository.getInstance().database.query("SELECT blurConfig FROM VideoConfigEntity_table WHERE workId = ?",
            arrayOf(taskId)).use { if (it.moveToFirst()) it.getString(0) else null }
    }.get()

    @Test
    fun backgroundPutsAMosaicOverTheVideoAndItsPanelSetsTheStrength() {
        val menu = open("tr-background")
        menu.tapMenu("模糊")
        // (the mosaic's first setting is stored on IO before a person moves the strength)
        idleUntil { storedBlur("tr-background") != null }
        val fx = NvsSteamManager.getInstance().timeline!!.firstTimelineVideoFx!!
        assertEquals("Mosaic", fx.builtinTimelineVideoFxName)
        // its frame over the preview, and the panel that sets its strength
        val activity = menu.requireActivity() as VideoTranslationActivity
        assertEquals(View.VISIBLE, activity.viewBinding.drawRect.visibility)
        // Setting the progress directly calls the panel's listener. A strength of 80 becomes the
        // mosaic's Unit Size of 80.0.
        activity.blurSettingController.binding!!.sbStrength.progress = 80
        assertEquals(80.0, NvsSteamManager.getInstance().timeline!!.firstTimelineVideoFx!!.getFloatVal("Unit Size"), 0.0)
        // and stores it for the work (on IO: the test ends once it is written, so the database closes idle)
        idleUntil { storedBlur("tr-background")!!.contains("\"blurStrength\":80.0") }
    }

    @Test
    fun volumeSetsTheTranslatedAudiosGain() {
        val menu = open("tr-volume")
        menu.tapMenu("调节")
        ShadowDialog.getLatestDialog().findViewById<SeekBar>(R.id.seekBar2).progress = 5
        // progress 5 is volume 5 / 10 * 4 = 2
        assertEquals(2f, NvsSteamManager.getInstance().timeline!!.getAudioTrackByIndex(0).volumeGain.leftVolume)
    }

    @Test
    fun exportStartsTheExportScreen() {
        val menu = open("tr-export")
        val activity = menu.requireActivity()
        // The top button is found through the activity, and here it starts the export screen.
        activity.findViewById<View>(R.id.btnMainTop).performClick()
        assertEquals(SecondVideoExportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** Leaves with the prompt's 保存: the draft then stored for [taskId]. */
    private fun EditingMenuFragment.leaveSaving(taskId: String): CartoonDraft {
        val activity = requireActivity()
        // Finishing shows the leave prompt instead of closing right away. Its btnConfirm saves the
        // draft, and only then does the screen finish.
        activity.finish()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() ?: error("no prompt")).findViewById<View>(R.id.btnConfirm).performClick()
        idleUntil { activity.isFinishing }
        // getDraft is a suspend call. It runs under runBlocking on a separate thread because of
        // Room's main-thread rule.
        return Executors.newSingleThreadExecutor().submit<CartoonDraft?> {
            runBlocking { VideoTranslationViewModel().getDraft(taskId) }
        }.get()!!
    }

    @Test
    fun leavingWithThePromptSavesTheEditedDraft() {
        val menu = open("tr-save")
        menu.tapMenu("字幕")
        menu.confirmText("Saved fox")
        val stored = menu.leaveSaving("tr-save")
        // The edited caption replaced the first subtitle, and the audio path is kept in the draft.
        assertEquals("Saved fox", stored.srtList[0].srt.text?.replace("\n", ""))
        assertEquals(File(RuntimeEnvironment.getApplication().cacheDir, "translation/tr-save.m4a").path, stored.audioPath)
    }

    @Test
    fun aSubtitleEditedAfterAPlayerBarSeekIsStoredOnItsOwnLine() {
        val menu = open("tr-seek")
        val bar = (menu.requireActivity() as VideoTranslationActivity).viewBinding.sbStrength
        // The listener is taken from the shadow, and start, progress and stop are called in turn,
        // as a drag on the bar would.
        val seek = shadowOf(bar).onSeekBarChangeListener
        seek.onStartTrackingTouch(bar)
        bar.progress = 667 // 4.0 s of 6
        seek.onStopTrackingTouch(bar)
        menu.tapMenu("字幕")
        menu.confirmText("Seek fox")
        val lines = menu.leaveSaving("tr-seek").srtList.map { it.srt.text?.replace("\n", "") }
        assertEquals(listOf("Translated line 1 (0:00-0:03)", "Seek fox"), lines)
    }
}
