/*
 * Checks each method VideoEditPlugin handles on the VideoEditMethodChannel. A FlutterHost holds
 * the plug-in, answers getOriginInfoEmoji with a fixed list, and records the screens, callbacks
 * and replies. attach clears MessageManager's listeners, starts the backend, attaches a fresh
 * plug-in and makes a 2 s video. stopEngine closes the streaming context and the draft database
 * after each test. Screen tests check the started activity's class and its extras. Audio tests
 * wait for the expected callback. Message tests send what = 1004 or 1001 through MessageManager.
 */
package unnamed

import android.app.Activity
import android.os.Message
import android.util.Log
import app.network.TestBackend
import com.meicam.sdk.NvsStreamingContext
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoActivity
import com.syvavan.clip.module.module.hotmontage.HotMontageActivity
import com.syvavan.clip.module.module.shortvideo.ShortVideoCutOutVideoActivity
import com.syvavan.clip.module.module.subtitlerecognition.SubtitleRecognitionCutOutVideoActivity
import com.syvavan.clip.module.module.videotranslation.VideoTranslationActivity
import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.syvavan.clip.module.ui.deduplicationedit.DeduplicationEditActivity
import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity
import com.syvavan.clip.module.ui.subtitleremoval.SubtitleRemoveCutOutVideoActivity
import com.syvavan.host.FlutterHost
import com.syvavan.host.Reply
import com.syvavan.host.TestMedia
import com.syvavan.libcore.manager.message.MessageManager
import com.syvavan.photoedit.PhotoEditorActivity
import org.junit.After
import redraw.closeDraftDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.Executors

/** VideoEditPlugin attached to the host as a Flutter app's registrant does; one test per method. */
@RunWith(RobolectricTestRunner::class)
class VideoEditPluginTest {
    private val channel = "VideoEditMethodChannel"
    /**
     * The host's fixed answer to getOriginInfoEmoji, which the 1001 test expects back unchanged.
     */
    private val emojis = """[{"id":"e1","url":"http://127.0.0.1/e1.png"}]"""
    private lateinit var host: FlutterHost
    private lateinit var video: File

    @Before
    fun attach() {
        // MessageManager keeps its listeners for the whole run: the plug-ins of earlier tests would answer first
        (MessageManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }
            .get(MessageManager.getInstance()) as MutableList<*>).clear()
        TestBackend.start()
        host = FlutterHost(answers = mapOf("getOriginInfoEmoji" to emojis))
        host.attach(VideoEditPlugin())
        // A 2.0 s video; the videosToAudio duration check counts on that length.
        video = TestMedia.video(File(host.app.cacheDir, "media/v.mp4"), 2.0)
    }

    @After
    fun stopEngine() {
        NvsStreamingContext.close()
        closeDraftDatabase()
    }

    /** Sends the call and answers the one screen it started. */
    private fun screenOf(method: String, arguments: Map<String, Any?>): Activity {
        host.send(channel, method, arguments)
        // single() fails when the call started no screen or more than one.
        return host.screens.single()
    }

    @Test
    fun setBDConvertStartsTheSdkOnlyWithAnAppIdAndChannel() {
        // An empty appId leaves the BDConvert tag without log lines.
        host.send(channel, "SetBDConvert", mapOf("appId" to "", "channel" to "huawei"))
        assertTrue(ShadowLog.getLogsForTag("BDConvert").isEmpty())

        host.send(channel, "SetBDConvert", mapOf("appId" to "1001", "channel" to "huawei"))
        // A non-empty appId with a channel logs exactly one line.
        assertEquals(listOf("init, log true"), ShadowLog.getLogsForTag("BDConvert").map { it.msg })
    }

    @Test
    fun editMethodOpensTheMainEditorOrTheTranslationByType() {
        // Without generateType the call opens the main editor with the token and task id as
        // ChannelInfo.
        val editor = screenOf("EditMethod", mapOf("token" to "t", "taskId" to "w1"))
        assertTrue(editor is VideoEditingAct)
        assertEquals(ChannelInfo("t", "w1"), editor.intent.getParcelableExtra<ChannelInfo>("channel_info_key"))

        host.send(channel, "EditMethod", mapOf("token" to "t", "taskId" to "w2", "generateType" to "9",
            "videoPath" to video.path, "translatedContentUrl" to "", "audioPath" to ""))
        // last(), because the editor from the first call is still in the list.
        val translation = host.screens.last()
        assertTrue(translation is VideoTranslationActivity)
        assertEquals(video.path, translation.intent.getStringExtra("videoPath"))
    }

    @Test
    fun editMethodOfAWorkWithNoLocalDataOnlyToasts() {
        for (type in listOf("5", "6", "7")) {
            // Works of types 5, 6 and 7 whose task ids have no local data only show the toast.
            host.send(channel, "EditMethod", mapOf("token" to "t", "taskId" to "none-$type", "generateType" to type), 3_000)
            assertEquals("当前作品无本地素材数据", ShadowToast.getTextOfLatestToast())
            // Cleared so each round reads its own toast.
            ShadowToast.reset()
        }
        // None of the three types started a screen.
        assertTrue(host.screens.isEmpty())
    }

    @Test
    fun filmRecreateEditOpensSecondCreationsNarration() {
        val screen = screenOf("FilmRecreateEdit", mapOf("token" to "t", "videoPath" to video.path, "options" to "",
            "voiceover" to "", "videoContent" to "", "thumbnailPath" to ""))
        assertTrue(screen is VideoSecondRationActivity)
        assertEquals(video.path, screen.intent.getStringExtra("videoPath"))
    }

    @Test
    fun filmOriginalEditOpensTheTrimWithTwentyMinutes() {
        val screen = screenOf("FilmOriginalEdit", mapOf("token" to "t", "videoPath" to video.path, "options" to "",
            "uid" to "u", "voiceover" to "", "thumbnailPath" to ""))
        assertTrue(screen is ShortVideoCutOutVideoActivity)
        // 1,200,000 ms is 20 × 60,000, the twenty minutes the trim allows.
        assertEquals(1_200_000L, screen.intent.getLongExtra("cutTime", 0))
    }

    @Test
    fun filmSuperEditOpensTheHotMontageWithItsVideos() {
        val list = """["${video.path}"]"""
        val screen = screenOf("FilmSuperEdit", mapOf("token" to "t", "videoList" to list, "videoContent" to "", "thumbnailPath" to ""))
        assertTrue(screen is HotMontageActivity)
        // The list arrives as the same JSON string the call sent.
        assertEquals(list, screen.intent.getStringExtra("videoList"))
    }

    @Test
    fun deduplicationEditOpensTheDeduplicationEditor() {
        val screen = screenOf("DeduplicationEdit", mapOf("token" to "t", "videoPath" to video.path, "options" to ""))
        assertTrue(screen is DeduplicationEditActivity)
        assertEquals(video.path, screen.intent.getStringExtra("videoPath"))
    }

    @Test
    fun subtitleRecognitionOpensItsTrim() {
        val screen = screenOf("SubtitleRecognition", mapOf("token" to "t", "videoPath" to video.path))
        assertTrue(screen is SubtitleRecognitionCutOutVideoActivity)
        assertEquals(1_200_000L, screen.intent.getLongExtra("cutTime", 0))
    }

    @Test
    fun removeSubtitlesOpensItsTrim() {
        val screen = screenOf("RemoveSubtitles", mapOf("videoPath" to video.path))
        assertTrue(screen is SubtitleRemoveCutOutVideoActivity)
        assertEquals(video.path, screen.intent.getStringExtra("videoPath"))
    }

    @Test
    fun emojiTweetsOpensTheEmojiWork() {
        val screen = screenOf("EmojiTweets", mapOf("token" to "t", "taskId" to "w3"))
        assertTrue(screen is EmojiToVideoActivity)
        assertEquals(ChannelInfo("t", "w3"), screen.intent.getParcelableExtra<ChannelInfo>("channel_info_key"))
    }

    @Test
    fun makeCoverOpensThePhotoEditor() {
        assertTrue(screenOf("MakeCover", emptyMap()) is PhotoEditorActivity)
    }

    @Test
    fun extractAudioReportsProgressThenTheMp3sPath() {
        val mp3 = File(host.app.cacheDir, "out/v.mp3").apply { parentFile!!.mkdirs() }
        host.send(channel, "ExtractAudio", mapOf("videoPath" to video.path, "audioPath" to mp3.path))

        // Waits up to 30 s for the finish callback, whose argument is the MP3 path.
        assertTrue(host.runUntilCallback("onConvertFinish", 30_000))
        assertEquals(mp3.path, host.callbacks.last().arguments)
        // At least one progress callback came before the finish, and the file was written.
        assertTrue(host.callbacks.any { it.method == "onProgress" } && mp3.length() > 0)
    }

    @Test
    fun cancelExtractAudioStopsTheConversionAndLeavesNoFile() {
        val mp3 = File(host.app.cacheDir, "out/c.mp3").apply { parentFile!!.mkdirs() }
        host.send(channel, "ExtractAudio", mapOf("videoPath" to video.path, "audioPath" to mp3.path))
        // Sent right after the start, so the cancel lands while the conversion runs.
        host.send(channel, "CancelExtractAudio", null, 1_000)

        assertTrue(host.runUntilCallback("onConvertCancel", 2_000))
        // A cancel must end with neither the finish callback nor the output file.
        assertFalse(host.callbacks.any { it.method == "onConvertFinish" } || mp3.exists())
    }

    @Test
    fun videosToAudioJoinsTheSoundOrFails() {
        val second = TestMedia.video(File(host.app.cacheDir, "media/w.mp4"), 1.0)
        // This call goes out on VideoEditCallbackMethodChannel; the failure case below uses the
        // main channel.
        host.send("VideoEditCallbackMethodChannel", "videosToAudio", mapOf("videoList" to """["${video.path}","${second.path}"]"""))
        assertTrue(host.runUntilCallback("videosToAudioSuccess", 30_000))
        val path = (host.callbacks.last().arguments as Map<*, *>)["audioPath"] as String
        // The videos last 2.0 s and 1.0 s, so the joined audio must last 3,000,000 µs within
        // 60,000 µs.
        assertEquals(3_000_000.0, NvsStreamingContext.getInstance().getAVFileInfo(path).duration.toDouble(), 60_000.0)

        // A path with no file must end in the fail callback.
        host.send(channel, "videosToAudio", mapOf("videoList" to """["${File(video.parent, "none.mp4").path}"]"""))
        assertTrue(host.runUntilCallback("videosToAudioFail", 5_000))
    }

    @Test
    fun aScreensResult1004AndMessage1004RefreshTheWorkList() {
        val editor = screenOf("EditMethod", mapOf("token" to "t", "taskId" to "w1"))
        // A result code of 1004 from a started screen must cause one refreshWorkList callback.
        shadowOf(host.activity).receiveResult(editor.intent, 1004, null)
        host.runUntilIdle()
        assertEquals(1, host.callbacks.count { it.method == "refreshWorkList" })

        // A MessageManager message with what = 1004 must cause the second.
        MessageManager.getInstance().sendMessage(Message.obtain().apply { what = 1004 })
        host.runUntilIdle()
        assertEquals(2, host.callbacks.count { it.method == "refreshWorkList" })
    }

    @Test
    fun message1001AsksFlutterForEmojisAndHandsTheAnswerBack() {
        // the search sends it off the main thread and waits; the plug-in asks Flutter on the main thread
        val reply = Executors.newSingleThreadExecutor().submit<Message?> {
            MessageManager.getInstance().sendMessage(Message.obtain().apply { what = 1001; obj = mapOf("keyword" to "cat", "startIndex" to "20") })
        }
        while (!reply.isDone) host.runUntilIdle(20)

        assertEquals(emojis, reply.get()!!.obj)
        val asked = host.callbacks.single { it.method == "getOriginInfoEmoji" }
        // The string startIndex "20" becomes start = 20. The size of 100 and the origin value are
        // fixed by the plug-in.
        assertEquals(mapOf("keyword" to "cat", "start" to 20, "size" to 100, "origin" to "baidu"), asked.arguments)
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        // Any other method name gets the notImplemented reply.
        assertEquals(listOf(Reply("notImplemented", null)), host.send(channel, "NoSuchMethod"))
    }
}
