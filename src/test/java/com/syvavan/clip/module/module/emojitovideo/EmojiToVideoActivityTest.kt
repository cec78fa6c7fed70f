/*
 * Drives the emoji-to-video editing screen under Robolectric against TestBackend. It checks the
 * clips loaded from a three-sentence work, replacing a clip's image with a searched emoji, the
 * upload tab, swapping in a cut video, drag and pinch on the preview, and export. Every test
 * starts with openScreen, which creates a fresh work and waits until the clip list is filled.
 * NvsSteamManager, MessageManager's listeners, the picker's click guard and the draft database
 * outlive a single test, so they are reset before or after each one. The reply to message 1001
 * comes from a listener that flutterAnswers registers; clearing the answering flag in @After
 * silences it.
 */
package com.syvavan.clip.module.module.emojitovideo

import android.content.Intent
import app.network.TestBackend
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import android.os.Looper
import android.os.Message
import android.widget.EditText
import app.emoji.events.StickerSearchFragment
import com.google.gson.Gson
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.libcore.manager.message.IMessageListener
import com.syvavan.libcore.manager.message.MessageManager
import android.view.MotionEvent
import android.view.View
import app.emoji.events.StickerUploadFragment
import app.filetransfer.TextCache
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.syvavan.clip.module.manager.PhotoAndVideoPickerActivity
import com.syvavan.clip.module.ui.secondreation.CutOutVideoActivity
import com.syvavan.clip.module.ui.secondreation.SecondVideoExportActivity
import com.syvavan.host.TestMedia
import java.io.File
import java.lang.ref.WeakReference
import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import redraw.idleUntil
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class EmojiToVideoActivityTest {
    /**
     * Set by openScreen and read by storedDraft and replaceWithSearchedEmoji, so both helpers only
     * work after openScreen has run in the same test.
     */
    private var taskId = ""
    /**
     * Three array entries give three clips; the counts of 3 asserted in the first test follow from
     * this length.
     */
    private val story = """[{"text":"Good morning!"},{"text":"Coffee first."},{"text":"Then the world."}]"""

    /** The screen as VideoEditPlugin's "EmojiTweets" starts it, on an emoji work (generateType 8) the stand-in holds. */
    private fun openScreen(): EmojiToVideoActivity {
        // createWork returns the new work's id, which the Intent below carries as the second
        // ChannelInfo argument.
        taskId = TestBackend.start().createWork(mapOf("generateType" to "8", "sentences" to story))
        // without an earlier test's screen listening to the engine's playhead
        NvsSteamManager.getInstance().destroy()
        val intent = Intent(RuntimeEnvironment.getApplication(), EmojiToVideoActivity::class.java)
            .putExtra("channel_info_key", ChannelInfo("token", taskId))
        // setup() takes the activity through create, start and resume, but the clips load
        // asynchronously. The wait allows up to 30 s, and the null-safe chain lets the check run
        // before clipEditor or its adapter exist.
        val act = Robolectric.buildActivity(EmojiToVideoActivity::class.java, intent).setup().get()
        idleUntil(30_000) { act.clipEditor?.imgAdapter?.clipList?.isNotEmpty() == true }
        return act
    }

    /** The media picker opens its gallery at most once a second (app-wide), as a double-tap guard. */
    private fun pickerReady() {
        // The guard's last-click time sits in a static field (hence setLong(null, ...)) and
        // survives from earlier tests. The clock is moved a second ahead and the field is zeroed,
        // so the next gallery open is not swallowed.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1))
        com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /** MessageManager keeps its listeners for the whole run: this test's answers stop with it. */
    private var answering = true

    @After
    fun closeDatabase() {
        // From here on, the listener registered by flutterAnswers returns null for every message,
        // so listeners left in MessageManager after this test answer nothing.
        answering = false
        // Closes the draft database so the next test, which stores and reads drafts under a new
        // taskId, starts without this test's open database.
        redraw.closeDraftDatabase()
    }

    @Test
    fun theWorkOpensWithASentenceAndItsImagePerClip() {
        val act = openScreen()
        val clips = act.clipEditor!!.imgAdapter!!.clipList
        // The adapter's clip list, the engine timeline's first video track and the subtitle
        // adapter must all agree on one entry per sentence, in order.
        assertEquals(3, clips.size)
        assertEquals(3, NvsSteamManager.getInstance().timeline!!.getVideoTrackByIndex(0)!!.clipCount)
        assertEquals(listOf("Good morning!", "Coffee first.", "Then the world."), act.clipEditor!!.strtAdapter!!.getItems().map { it.srt.text })
    }

    /** Taps the bottom menu's item of [key] (menu type 4: "15" background, "8" replace, ...). */
    private fun EmojiToVideoActivity.tapMenu(key: String) {
        val menu = clipEditor!!.binding!!.rvBottomMenu
        val adapter = menu.adapter as app.editing.callback.BottomMenuAdapter
        // indexOfFirst gives -1 for an unknown key; findViewHolderForAdapterPosition then returns
        // null and the !! below fails the test.
        val index = adapter.data.indexOfFirst { (it as com.syvavan.clip.module.bean.BottomMenu).key == key }
        // A view holder exists only for laid-out rows, so the row is scrolled into view and the
        // looper is idled before it is looked up.
        menu.scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idle()
        menu.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // Runs whatever the click posted, such as opening the emoji dialog, before the caller
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Answers message 1001 as VideoEditPlugin does with Flutter's getOriginInfoEmoji reply: the emojis, as JSON
     * (null, as the plug-in hands on a Flutter error). MessageManager keeps its listeners for the whole run: those
     * other test classes registered are dropped first, and this test's answers stop with it.
     */
    private fun flutterAnswers(vararg emojis: CardEmojiData, failing: Boolean = false) {
        (MessageManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(MessageManager.getInstance()) as MutableList<*>).clear()
        // The listener is added after the list is emptied, so for 1001 only this answer counts in
        // the test that calls flutterAnswers.
        MessageManager.getInstance().registerListener(object : IMessageListener {
            override fun onMessage(message: Message): Message? {
                // Ignores any other message id, and every message once answering is false, by
                // returning null.
                if (message.what != 1001 || !answering) return null
                // The incoming Message is reused as the reply. obj becomes a JSON array of the
                // given emojis, or null when failing; with no emojis and failing false it would be
                // an empty array.
                return message.apply { obj = if (failing) null else Gson().toJson(emojis) }
            }
        })
    }

    /** Opens the emoji dialog (replace) and searches [keyword] on its search tab. */
    private fun EmojiToVideoActivity.search(keyword: String): StickerSearchFragment {
        // Key "8" opens the dialog holding the search tab; single() fails if no
        // StickerSearchFragment is attached, or more than one.
        tapMenu("8")
        val search = supportFragmentManager.fragments.filterIsInstance<StickerSearchFragment>().single()
        search.binding!!.etSearchKeyword.setText(keyword)
        search.binding!!.ivSearch.performClick()
        return search
    }

    /**
     * Runs the lookup on another thread and blocks on get() until the row comes back. The row's
     * original column holds the draft as JSON, which is parsed back into a CartoonDraft; the !!
     * fails if no row exists for taskId.
     */
    private fun storedDraft(): CartoonDraft = Executors.newSingleThreadExecutor().submit<CartoonDraft> {
        Gson().fromJson(CartoonDraftRepository.getInstance().database.cacheDao().findByTaskId(taskId)!!.original, CartoonDraft::class.java)
    }.get()

    /** "替换": an emoji searched, previewed and taken with the preview's replace button (result 10002). */
    private fun replaceWithSearchedEmoji(act: EmojiToVideoActivity, file: String = "2.png") {
        // The URL points into the work's files on TestBackend; a file name that the backend does
        // not hold, such as "missing.png", makes the fetch fail.
        val picture = "${TestBackend.start().url()}files/work/$taskId/$file"
        flutterAnswers(CardEmojiData(id = "e1", url = picture))
        val search = act.search("coffee")
        // Waits for exactly one result and for its row to be laid out, so the click below lands on
        // a real item view.
        idleUntil(30_000) { search.adapter!!.itemCount == 1 && search.binding!!.recyclerViewSticker.findViewHolderForAdapterPosition(0) != null }
        search.binding!!.recyclerViewSticker.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // the preview screen, and its replace button's result 10002
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(EmojiPreviewActivity::class.java.name, started.intent.component!!.className)
        // Builds the preview from the very Intent the screen started, so it sees the same extras
        // it would get on a device.
        val preview = Robolectric.buildActivity(EmojiPreviewActivity::class.java, started.intent).setup().get()
        preview.findViewById<android.view.View>(R.id.btnReplace).performClick()
        assertEquals(10002, shadowOf(preview).resultCode)
        // Passing the same Intent back lets Robolectric match the result to the screen's pending
        // request and deliver 10002 to it.
        shadowOf(act).receiveResult(started.intent, 10002, shadowOf(preview).resultIntent)
    }

    @Test
    fun aSearchedEmojiReplacesTheClipImageAndIsSavedInTheDraft() {
        val act = openScreen()
        val before = act.clipEditor!!.imgAdapter!!.clipList[0].path
        replaceWithSearchedEmoji(act)
        // Polls the first clip until its path changes from the one it had before the replace.
        idleUntil(30_000) { act.clipEditor!!.imgAdapter!!.clipList[0].path != before }
        val emojiFile = act.clipEditor!!.imgAdapter!!.clipList[0].path!!
        // The new path is a local file that exists, so the emoji was fetched and written to disk
        // before the clip took it.
        assertTrue(java.io.File(emojiFile).exists())
        // The engine's first clip must use the same file, so the adapter and the timeline stay in
        // step.
        assertEquals(emojiFile, NvsSteamManager.getInstance().timeline!!.getVideoTrackByIndex(0)!!.getClipByIndex(0)!!.filePath)
        // leaving asks to save ("保存")
        act.finish()
        // Finishing the screen shows a save prompt; its confirm button is what writes the draft.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnConfirm).performClick()
        idleUntil(30_000) { act.isFinishing }
        assertEquals(emojiFile, storedDraft().imgList!![0].path)
        // Only the first clip changes: the second stored clip keeps a path other than the emoji's.
        assertNotEquals(emojiFile, storedDraft().imgList!![1].path)
        // and it is kept as a recent emoji
        idleUntil(30_000) { TextCache.readText("emoji_history")?.contains("\"e1\"") == true }
    }

    @Test
    fun anEmojiThatCannotBeFetchedIsReportedAndTheClipIsKept() {
        val act = openScreen()
        val before = act.clipEditor!!.imgAdapter!!.clipList[0].path
        replaceWithSearchedEmoji(act, "missing.png")
        // The failure surfaces as an error value on the view model's LiveData rather than as a
        // thrown exception.
        idleUntil(30_000) { act.emojiToVideoViewModel.userEmojiLiveData.liveData.value?.isError == true }
        assertEquals("当前文件不存在", act.emojiToVideoViewModel.userEmojiLiveData.liveData.value!!.error)
        // After the failed fetch the clip keeps its old path.
        assertEquals(before, act.clipEditor!!.imgAdapter!!.clipList[0].path)
    }

    @Test
    fun anEmojiReplacesTheClipThePictureTrackIsDraggedInto() {
        val act = openScreen()
        val clips = act.clipEditor!!.imgAdapter!!.clipList
        val before = clips.map { it.path }
        // the track is dragged to the middle of the second clip: 0.3 px a ms
        act.clipEditor!!.binding!!.rvImgtimeline.scrollBy(((clips[1].start + clips[1].end) / 2 * 0.3).toInt(), 0)
        shadowOf(Looper.getMainLooper()).idle()
        replaceWithSearchedEmoji(act)
        // clips is the adapter's own list, so the wait sees the replacement as soon as the second
        // clip's path changes.
        idleUntil(30_000) { clips[1].path != before[1] }
        // The clip at the playhead is replaced and the first clip is left as it was.
        assertEquals(before[0], clips[0].path)
    }

    @Test
    fun aGalleryPictureAddedOnTheUploadTabIsKept() {
        // Granted before the screen opens, so the picker that the upload tile starts does not
        // first ask for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES")
        val act = openScreen()
        act.tapMenu("8")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvTabUpload).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val upload = act.supportFragmentManager.fragments.filterIsInstance<StickerUploadFragment>().single()
        // its upload tile comes with the stored list, read in the background
        idleUntil(30_000) { upload.binding!!.recyclerViewSticker.findViewHolderForAdapterPosition(0) != null }
        // The tap below opens the gallery, which the click guard would drop if the last open was
        // under a second ago.
        pickerReady()
        upload.binding!!.recyclerViewSticker.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val picture = File(act.cacheDir, "my-emoji.png")
        // Writes a real 64x64 PNG, so the file exists at the path handed to the picker's listener.
        picture.outputStream().use { android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // Calls the picker's result listener directly, as the gallery would after the user selects
        // this one file.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia.generateLocalMedia(act, picture.path)))
        // the upload grid shows it after its upload tile, and it is written for the next time
        idleUntil(30_000) { upload.adapter!!.itemCount == 2 && TextCache.readText("local_emojis")?.contains(picture.path) == true }
        // The added emoji is stored against the current work's id.
        assertEquals(taskId, act.emojiToVideoViewModel.localEmojiList[0].workId)
    }

    @Test
    fun aVideoCutOnTheCutOutScreenReplacesTheClip() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES")
        val act = openScreen()
        pickerReady()
        // the view model's replaceImage (VideoEditingAct's replace calls it; nothing on this screen does)
        act.emojiToVideoViewModel.replaceImage(WeakReference(act), 400, 300, 2000)
        // Builds the picker from the Intent that replaceImage started, so the pick below is
        // handled as in the real flow.
        val picker = Robolectric.buildActivity(PhotoAndVideoPickerActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        val video = TestMedia.video(File(act.cacheDir, "media/picked.mp4"), 4.0)
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia.generateLocalMedia(picker, video.path)))
        // Lets the screen handle the pick, which ends by starting the cut-out screen for a result.
        shadowOf(Looper.getMainLooper()).idle()
        val cut = shadowOf(act).nextStartedActivityForResult
        assertEquals(CutOutVideoActivity::class.java.name, cut.intent.component!!.className)
        val cutter = Robolectric.buildActivity(CutOutVideoActivity::class.java, cut.intent).setup().get()
        cutter.viewBinding.btnConfirm.performClick()
        // Confirming on the cut-out screen sets result 1002 with the cut video in its result
        // Intent, which is handed back to the editing screen.
        assertEquals(1002, shadowOf(cutter).resultCode)
        shadowOf(act).receiveResult(cut.intent, 1002, shadowOf(cutter).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val clip = act.clipEditor!!.imgAdapter!!.clipList[0]
        // After the result, the first clip has type 1 and the video's path, and the engine's first
        // clip plays that same file.
        assertEquals(1, clip.type)
        assertEquals(video.path, clip.path)
        assertEquals(video.path, NvsSteamManager.getInstance().timeline!!.getVideoTrackByIndex(0)!!.getClipByIndex(0)!!.filePath)
    }

    private fun touch(view: View, action: Int, vararg points: Float) {
        // points holds x,y pairs, so n pointers are built; an odd trailing value is dropped by the
        // integer division.
        val n = points.size / 2
        // Pointer ids are 0 to n-1, matching the pointer indexes that ACTION_POINTER_DOWN below
        // refers to.
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1] } }
        // Down time and event time are both 0, with unit precision and no meta state, device, edge
        // flags, source or flags; the view only reads the action and the coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun dragAndPinchOnThePreviewMoveAndScaleTheClip() {
        val act = openScreen()
        val view = act.viewBinding.transformView
        // A one-finger drag from (100,100) to (130,90) gives the translations 30 and -10 asserted
        // below.
        touch(view, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(view, MotionEvent.ACTION_MOVE, 130f, 90f)
        touch(view, MotionEvent.ACTION_UP, 130f, 90f)
        touch(view, MotionEvent.ACTION_DOWN, 100f, 100f)
        // Puts pointer index 1 into the action's pointer-index bits, so the view sees the second
        // finger go down at (200,100).
        touch(view, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 100f, 200f, 100f)
        // The finger spread grows from 100 px (100 to 200) to 150 px (100 to 250), a factor of
        // 1.5.
        touch(view, MotionEvent.ACTION_MOVE, 100f, 100f, 250f, 100f)
        val animation = act.clipEditor!!.imgAdapter!!.clipList[0].animation!!
        assertEquals(30.0, animation.transX, 0.001)
        assertEquals(-10.0, animation.transY, 0.001)
        // loaded at half size, then pinched to 1.5 times
        assertEquals(0.75, animation.scaleX, 0.001)
    }

    @Test
    fun exportStartsTheExportScreen() {
        val act = openScreen()
        act.viewBinding.btnMainTop.performClick()
        // The top button starts the export screen straight away, with no dialog in between.
        assertEquals(SecondVideoExportActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSearchFlutterCannotAnswerShowsNoEmojis() {
        val act = openScreen()
        // obj is null, as in the case where the reply reports an error.
        flutterAnswers(failing = true)
        val search = act.search("coffee")
        idleUntil(30_000) { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "暂无对应表情包" }
        // The empty result shows a toast, and the grid stays at zero items.
        assertEquals(0, search.adapter!!.itemCount)
    }
}
