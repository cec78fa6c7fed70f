/*
 * Robolectric tests that drive the video editor activity from start to finish. Each test creates a
 * work on the in-process TestBackend and launches VideoEditingAct with a ChannelInfo carrying the
 * work's task id. It waits until the timeline has a video track, then taps bottom-menu items,
 * dialogs and the preview, and asserts on the Meishe timeline, the adapters and what was stored in
 * the draft database or MMKV. Shared helpers open the editor, tap a menu item, replay finger
 * gestures, pick media and poll stored configs. The two @After methods put back process-wide
 * state, such as display metrics, click-debounce timestamps, the multi-tap counter and database
 * singletons, so that one test's taps and connections do not leak into the next.
 */
package com.syvavan.clip.module.ui.act

import android.content.Intent
import redraw.idleUntil
import android.os.Looper
import app.network.TestBackend
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.meicam.sdk.NvsStreamingContext
import com.syvavan.clip.module.R
import com.google.gson.Gson
import com.syvavan.clip.module.bean.CartoonDraft
import android.widget.Button
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class VideoEditingActTest {
    /**
     * Three sentences give three image clips. The editor splits the third at its comma, so it
     * becomes two subtitle lines, and the first test expects four subtitle items from these three
     * sentences.
     */
    private val story = """[{"text":"A fox wakes at dawn."},{"text":"It crosses the frozen river."},{"text":"Home at last, it sleeps."}]"""


    /** The editor as VideoEditPlugin's "EditMethod" starts it, on a work the backend stand-in holds, once its preview is built. */
    private fun openEditor(work: Map<String, String> = mapOf("generateType" to "1", "sentences" to story)): VideoEditingAct {
        val taskId = TestBackend.start().createWork(work)
        // The editor reads its work only from this ChannelInfo extra, so the task id here decides
        // which draft and subtitle configs later lookups by taskId find.
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoEditingAct::class.java)
            .putExtra("channel_info_key", ChannelInfo("token", taskId))
        // setup() runs the activity through create, start, resume and visible, so the views are
        // attached and measured before the test touches them.
        val act = Robolectric.buildActivity(VideoEditingAct::class.java, intent).setup().get()
        // The preview timeline is built asynchronously, so the helper polls for up to 30,000 ms
        // until hasVideoTrack turns true instead of asserting straight away.
        idleUntil(30_000) { act.hasVideoTrack }
        return act
    }

    /** Taps the bottom menu's item of [key] (an OperationType value). */
    private fun VideoEditingAct.tapMenu(key: String) {
        // The menu's order depends on the draft's generateType, so the index is looked up by key
        // in that type's list rather than hard-coded. The key must exist for the work's type, or
        // no view holder is found and the !! below throws.
        val index = mViewModel.bottomMenuList(draftBean.generateType).indexOfFirst { it.key == key }
        // Off-screen menu items have no view holder until the list scrolls to them and the main
        // looper runs the resulting layout pass.
        mBinding.rvBottomMenu.scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idle()
        // The editor's clicks are debounced against this app-wide timestamp, so it is zeroed, or a
        // tap soon after an earlier one would be ignored.
        app.util.lastClickTime = 0L
        mBinding.rvBottomMenu.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // Dialogs and panels opened by the click are posted to the main looper, so it is drained
        // before the caller looks for their views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The editor scales the app's display metrics to its design width; later tests get them back. */
    private val metrics = RuntimeEnvironment.getApplication().resources.displayMetrics.let { android.util.DisplayMetrics().apply { setTo(it) } }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun restoreSharedState() {
        // metrics was copied when this test instance was built, before openEditor scaled the
        // shared object, so setTo restores the values that held before the test.
        RuntimeEnvironment.getApplication().resources.displayMetrics.setTo(metrics)
        // the debounced and multi-tap clicks keep their last time app-wide
        app.util.lastClickTime = 0L
        // The five-tap debug gesture counts taps in this static field, so a partial count from one
        // test would otherwise shorten the gesture in the next.
        app.transition.MultiClickHelper.clickCount = 0
        // and the media picker's (it opens its gallery once per second)
        com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /**
     * Closes the database connections the editor opened, so the next test's repository and dialogs
     * open new ones.
     */
    @After
    fun closeDatabase() {
        redraw.closeDraftDatabase()
        // the music dialog opens the app's other Room database
        com.syvavan.clip.module.widget.textwatermark.VideoDatabase.instance?.close()
        // Nulling the singleton makes the music dialog open a new database in the next test
        // instead of reusing the closed instance.
        com.syvavan.clip.module.widget.textwatermark.VideoDatabase.instance = null
    }

    /**
     * Native graphics mode makes drawing into a Bitmap render real pixels, which the screenshot
     * below depends on.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theWorkOpensWithItsClipsAndSubtitlesOnTheTimeline() {
        val act = openEditor()
        // Track 0 holds the images, one clip for each of the three sentences.
        val track = act.mTimeline.getVideoTrackByIndex(0)!!
        assertEquals(3, track.clipCount)
        // The third sentence "Home at last, it sleeps." shows up as two items, split after its
        // comma.
        assertEquals(listOf("A fox wakes at dawn.", "It crosses the frozen river.", "Home at last,", "it sleeps."), act.srtAdapter.getItems().map { it.srt.text })
        // The first caption on the timeline is the first subtitle line, so captions and subtitle
        // list start in step.
        assertEquals("A fox wakes at dawn.", act.mTimeline.firstCaption!!.text)
        // the screen, as a PNG
        val root = act.window.decorView
        // The bitmap takes the decor view's laid-out size, which is non-zero only because setup()
        // made the activity visible.
        val screen = android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(screen))
        // The path is relative to the test's working directory; mkdirs creates target/screens on
        // the first run.
        val png = java.io.File("target/screens/video-editing.png").apply { parentFile!!.mkdirs() }
        png.outputStream().use { screen.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // Only checks that a non-empty PNG was written; the picture itself is left for a person to
        // look at.
        assertTrue(png.length() > 0)
    }

    @Test
    fun playThenPauseRunsTheEngine() {
        val act = openEditor()
        // The first tap on the play button starts the streaming engine on the timeline.
        act.mBinding.ivPlay.performClick()
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK, act.mStreamingContext.streamingEngineState)
        // Without this reset, the second tap falls inside the debounce window and is dropped, so
        // playback would never pause.
        app.util.lastClickTime = 0L
        act.mBinding.ivPlay.performClick()
        assertFalse(act.isPlaying)
        // The check accepts any engine state other than playback, since pausing may leave the
        // engine stopped or idle.
        assertTrue(act.mStreamingContext.streamingEngineState != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK)
    }

    @Test
    fun exportAndFullScreenStartTheirScreensWithTheDraft() {
        val act = openEditor()
        // The export screen is started with startActivity, so it is read from the shadow's
        // started-activity queue.
        act.mBinding.btnExport.performClick()
        // nextStartedActivity removes the intent from the queue, so the later call returns the
        // full-screen preview's intent, not this one again.
        val export = shadowOf(act).nextStartedActivity
        assertEquals(VideoExportActivity::class.java.name, export.component!!.className)
        assertEquals(act.mViewModel.channelInfo.taskId, export.getStringExtra("bundle_key"))
        // bundle_key carries the task id and bundle_key3 must be true; the default false makes a
        // missing extra fail the check.
        assertTrue(export.getBooleanExtra("bundle_key3", false))
        app.util.lastClickTime = 0L
        act.mBinding.ivFull.performClick()
        val preview = shadowOf(act).nextStartedActivity
        assertEquals(VideoPreviewActivity::class.java.name, preview.component!!.className)
        // The preview gets the draft's row id under bundle_key2; the default -1 makes a missing
        // extra fail the comparison.
        assertEquals(act.mViewModel.draftId, preview.getLongExtra("bundle_key2", -1))
    }

    @Test
    fun leavingAsksToSaveAndSavesTheDraft() {
        val act = openEditor()
        // The title is changed before leaving so the saved draft can be told apart from the work
        // as created.
        act.draftBean.title = "A fox"
        act.currentFilter = "A fox"
        // Back does not finish the editor directly but opens the save dialog, which is then found
        // as the latest shown dialog.
        act.mBinding.ivBack.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        dialog.findViewById<android.view.View>(R.id.btnConfirm).performClick()
        // Saving and finishing happen asynchronously, so the test polls isFinishing before reading
        // the stored row.
        idleUntil(30_000) { act.isFinishing }
        // The lookup runs on its own thread, and get() blocks until the stored draft JSON has been
        // parsed, keeping the repository call off the main thread.
        val stored = Executors.newSingleThreadExecutor().submit<CartoonDraft> {
            Gson().fromJson(CartoonDraftRepository.getInstance().findByTaskId(act.mViewModel.channelInfo.taskId).draft, CartoonDraft::class.java)
        }.get()
        assertEquals("A fox", stored.title)
    }

    @Test
    fun fiveTapsOnTheTitleBarOpenTheDebugDialog() {
        val act = openEditor()
        // Five clicks in a row hit MultiClickHelper's counter, which @After zeroes so that every
        // test starts counting from nothing.
        repeat(5) { act.mBinding.layoutTitle.performClick() }
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun mirrorFlipsTheClipAtThePlayhead() {
        val act = openEditor()
        // At open the playhead is at the start, so the mirror applies to clip 0.
        act.tapMenu("MIRROR")
        assertTrue(act.imgAdapter.clipList[0].isMirror)
        // Mirroring shows up as the first raw effect of clip 0, the built-in "Transform 2D".
        assertEquals("Transform 2D", act.mTimeline.getVideoTrackByIndex(0)!!.getClipByIndex(0).getRawFxByIndex(0).builtinVideoFxName)
    }

    @Test
    fun redrawOpensTheWholeImageRedrawScreen() {
        val act = openEditor()
        act.tapMenu("REPAINT")
        // REPAINT opens a chooser dialog; its whole-image entry starts the redraw screen for a
        // result.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.llRedrawImage).performClick()
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(NewRedrawActivity::class.java.name, started.intent.component!!.className)
        // The request code must be 1234567, or the editor would not match the redraw result when
        // it comes back.
        assertEquals(1234567, started.requestCode)
        assertEquals(act.mViewModel.channelInfo.taskId, started.intent.getStringExtra("bundle_key3"))
    }

    @Test
    fun aNewTitleGoesOnThePreviewAndUndoRedoStepThroughIt() {
        val act = openEditor()
        // TITLE opens an editing panel in the activity's own view tree, so its EditText and
        // confirm button are found through the decor view.
        act.tapMenu("TITLE")
        val screen = act.window.decorView
        screen.findViewById<android.widget.EditText>(R.id.edt).setText("A fox")
        app.util.lastClickTime = 0L
        screen.findViewById<android.view.View>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The title is shown as a separate titleCaption on the timeline and is also stored on the
        // draft bean.
        assertEquals("A fox", act.titleCaption!!.text)
        assertEquals("A fox", act.draftBean.title)
        // Two undo steps are needed before currentFilter reads empty again, each with the debounce
        // cleared and the looper drained.
        repeat(2) {
            app.util.lastClickTime = 0L
            act.mBinding.imgCancelPre.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("", act.currentFilter)
        app.util.lastClickTime = 0L
        // A single redo brings currentFilter back to "A fox", so undo and redo walk the same
        // history in both directions.
        act.mBinding.imgCancelNext.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("A fox", act.currentFilter)
    }

    @Test
    fun aSavedTitleIsOnTheTimelineWhenTheWorkIsReopened() {
        val taskId = TestBackend.start().createWork(mapOf("generateType" to "1", "sentences" to story))
        // The editor is opened as the Flutter side would open it: the host is attached to
        // VideoEditPlugin, and a method-channel call makes the plugin start the activity.
        val host = com.syvavan.host.FlutterHost().apply { attach(unnamed.VideoEditPlugin()) }
        // The lambda is called twice with the same taskId, so the second editor loads the draft
        // the first one saved, not a new work.
        val open = {
            host.send("VideoEditMethodChannel", "EditMethod", mapOf("token" to "t", "taskId" to taskId))
            (host.screens.last() as VideoEditingAct).also { idleUntil(30_000) { it.hasVideoTrack } }
        }
        val act = open()
        act.tapMenu("TITLE")
        act.window.decorView.findViewById<android.widget.EditText>(R.id.edt).setText("Evening Notes")
        app.util.lastClickTime = 0L
        act.window.decorView.findViewById<android.view.View>(R.id.confirm).performClick()
        // The debounce is cleared between confirm and back, since both taps come right after each
        // other.
        app.util.lastClickTime = 0L
        act.mBinding.ivBack.performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnConfirm).performClick()
        idleUntil(30_000) { act.isFinishing }
        // reopened, once the subtitle positions are computed, the title is on the timeline
        val again = open()
        // Until liveWindowBounds is set, the reopened editor has not placed its subtitles, and the
        // saved title would not yet be on the timeline.
        idleUntil(30_000) { again.subtitleUI.liveWindowBounds != null }
        // generateSequence walks the captions from the first, using getNextCaption, and stops at
        // the first null, so every caption on the timeline is checked.
        val captions = generateSequence(again.mTimeline.firstCaption) { again.mTimeline.getNextCaption(it) }
        assertTrue(captions.any { it.text == "Evening Notes" })
    }

    /** A finger on the preview: down at the first point, moving through the rest, up at the last. */
    private fun VideoEditingAct.touchPreview(vararg at: android.graphics.PointF) {
        // With one point the gesture is a tap: ACTION_DOWN here and ACTION_UP below at the same
        // place. With several points, the later ones are sent as ACTION_MOVE.
        at.forEachIndexed { i, p ->
            val action = if (i == 0) android.view.MotionEvent.ACTION_DOWN else android.view.MotionEvent.ACTION_MOVE
            // Events go to the container that holds the draw rectangle, the same view that gets
            // real touches over the preview; time and meta state are all 0.
            mBinding.drawRectContainer.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, p.x, p.y, 0))
        }
        mBinding.drawRectContainer.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, at.last().x, at.last().y, 0))
        // Selection and moving take effect through posted work, so the main looper is drained
        // after the gesture.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Average of the points' x and y; for corners (0,0), (10,0), (10,20), (0,20) it gives (5,10),
     * a point inside the frame, which is where taps and drags start.
     */
    private fun List<android.graphics.PointF>.centre() = android.graphics.PointF(map { it.x }.average().toFloat(), map { it.y }.average().toFloat())

    @Test
    fun aNewTitleDraggedOnThePreviewMovesItsCaption() {
        val act = openEditor()
        act.tapMenu("TITLE")
        act.window.decorView.findViewById<android.widget.EditText>(R.id.edt).setText("A fox")
        app.util.lastClickTime = 0L
        act.window.decorView.findViewById<android.view.View>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val title = act.titleCaption!!
        // captionTranslation returns a PointF; before is compared only by x and y below.
        val before = title.captionTranslation
        // a tap on the title selects it, a drag moves it down
        val at = act.subtitleUI.titleVertices.centre()
        act.touchPreview(at)
        assertTrue(act.subtitleUI.isEditingTitle())
        // The drag goes 20 pixels down in view coordinates and not sideways. The caption's
        // translation y falls while view y rises, so the assertions expect x unchanged and y
        // smaller.
        act.touchPreview(at, android.graphics.PointF(at.x, at.y + 10), android.graphics.PointF(at.x, at.y + 20))
        assertEquals(before.x, title.captionTranslation.x)
        assertTrue(title.captionTranslation.y < before.y)
        // and its place is stored for the work
        idleUntil(30_000) { Executors.newSingleThreadExecutor().submit<Boolean> {
            val head = CartoonDraftRepository.getInstance().database.subtitleConfigDao().findByWorkId(act.mViewModel.channelInfo.taskId)?.head
            Gson().fromJson(head, app.video.editing.ScaleAndRotateBean::class.java)?.translateCaptionPf == title.captionTranslation
        }.get() }
    }

    @Test
    fun theFramesScaleHandleScalesTheSubtitles() {
        val act = openEditor()
        // A tap on the subtitle's centre selects it, so the draw rectangle then frames the
        // subtitles.
        act.touchPreview(act.subtitleUI.subtitleVertices.centre())
        val size = act.mTimeline.firstCaption!!.fontSize
        // Point 2 of the draw rectangle is the corner used as the scale handle; dragging it
        // outward by (20, 6) enlarges the frame.
        val handle = act.mBinding.drawRect.getDrawRect()[2]
        act.touchPreview(handle, android.graphics.PointF(handle.x + 10, handle.y + 3), android.graphics.PointF(handle.x + 20, handle.y + 6))
        assertTrue(act.mTimeline.firstCaption!!.fontSize > size)
        // the subtitles' size is stored for the draft
        val stored = com.tencent.mmkv.MMKV.defaultMMKV().decodeString("cartoonSrtConfig_" + act.mViewModel.draftId)
        // The stored fontSize is an Int, so the caption's float size is truncated with toInt()
        // before the comparison.
        assertEquals(act.mTimeline.firstCaption!!.fontSize.toInt(), Gson().fromJson(stored, com.syvavan.clip.module.bean.SrtConfig::class.java).fontSize)
    }

    @Test
    fun editingASubtitleSplitsItIntoItsLines() {
        val act = openEditor()
        act.tapMenu("CAPTION")
        val screen = act.window.decorView
        // A newline in the edited text makes the first subtitle two items; "A red fox" and "wakes
        // at dawn." push the second sentence to index 2.
        screen.findViewById<android.widget.EditText>(R.id.edt).setText("A red fox\nwakes at dawn.")
        app.util.lastClickTime = 0L
        screen.findViewById<android.view.View>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("A red fox", "wakes at dawn.", "It crosses the frozen river."), act.srtAdapter.getItems().take(3).map { it.srt.text })
        // The split is written to draftBean.srtList as well as to the adapter, so the change is
        // saved with the draft.
        assertEquals("A red fox", act.draftBean.srtList[0].srt.text)
    }

    @Test
    fun mergingTheFirstImageRightJoinsItWithTheNext() {
        val act = openEditor()
        // The second clip's end is read before merging, because afterwards that clip no longer
        // exists.
        val secondEnd = act.imgAdapter.clipList[1].end
        act.tapMenu("MERGE")
        // Backward merge joins clip 0 with the clip after it, so three clips become two and the
        // merged clip ends where the second one did.
        act.window.decorView.findViewById<android.view.View>(R.id.img_merge_backward).performClick()
        act.window.decorView.findViewById<android.view.View>(R.id.text_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, act.imgAdapter.clipList.size)
        // A delta of 0.0 means the merged end must equal the second clip's end exactly, with no
        // rounding.
        assertEquals(secondEnd, act.imgAdapter.clipList[0].end, 0.0)
        assertEquals(2, act.mTimeline.getVideoTrackByIndex(0)!!.clipCount)
    }

    @Test
    fun aTransitionGoesBetweenTheFirstImageAndTheNext() {
        val act = openEditor()
        act.tapMenu("TRANSITION")
        val scenes = act.window.decorView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)
        // The looper is drained so the transition list is laid out and position 1 has a view
        // holder.
        shadowOf(Looper.getMainLooper()).idle()
        scenes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        act.window.decorView.findViewById<android.view.View>(R.id.text_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The chosen transition is stored on clip 0 as scene 1, and the timeline gets a transition
        // whose source clip index is 0.
        assertEquals(1, act.imgAdapter.clipList[0].scene)
        assertNotNull(act.mTimeline.getVideoTrackByIndex(0)!!.getTransitionBySourceClipIndex(0))
    }

    @Test
    fun aKeyframeGroupIsStoredForTheWorkAndPutOnTheImages() {
        val act = openEditor()
        act.tapMenu("KEYFRAME")
        val screen = act.window.decorView
        // The loop tab is opened first, so the tick confirms that tab's first group for the work.
        screen.findViewById<android.view.View>(R.id.tv_loop_effect).performClick()
        screen.findViewById<android.view.View>(R.id.frame_tick).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The chosen group is stored in MMKV under "effectId_" followed by the task id, so it
        // belongs to the work rather than the draft.
        val stored = com.tencent.mmkv.MMKV.defaultMMKV().decodeString("effectId_" + act.draftBean.taskId)
        // the loop tab's first group, pairZero (1, 0), cycles over the three images
        assertEquals("1", stored)
        assertEquals(listOf(1, 0, 1), act.imgAdapter.clipList.map { it.effect })
    }

    @Test
    fun theCoverCellOpensTheCoverScreenWithTheCanvasRatio() {
        val act = openEditor()
        // The cover is the header view inside the image timeline's first cell, at adapter position
        // 0.
        act.mBinding.rvImgtimeline.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.img_header).performClick()
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(SettingCoverAct::class.java.name, started.intent.component!!.className)
        // Request code 123456 is the one under which the editor takes the cover result back.
        assertEquals(123456, started.requestCode)
        // Checking canvasWidth > 0 keeps the extra checks from passing when both sides are just
        // the default 0.
        assertTrue(act.canvasWidth > 0)
        assertEquals(act.canvasWidth, started.intent.getIntExtra("rateWidth", 0))
        assertEquals(act.canvasHeight, started.intent.getIntExtra("rateHeight", 0))
    }

    /** A 400 x 300 picture [name] picked in [screen]'s gallery; UCrop crops it and hands its result back. */
    private fun pickAndCrop(screen: android.app.Activity, name: String) {
        // The picture is written to the screen's own cache directory, so it exists at the path the
        // media entry names.
        val picture = java.io.File(screen.cacheDir, name)
        picture.outputStream().use { android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // The selector's result listener is called directly, as if the gallery had returned this
        // one picture, which makes the screen start UCrop for a result.
        com.luck.picture.lib.config.SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(com.luck.picture.lib.entity.LocalMedia.generateLocalMedia(screen, picture.path)))
        val crop = shadowOf(screen).nextStartedActivityForResult
        // UCropActivity is only created, not set up; the crop result it holds is then read through
        // its shadow.
        val cropper = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity::class.java, crop.intent).create().get()
        // receiveResult delivers that result to the screen under the crop intent, so the screen's
        // result handling matches its own request.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
    }

    @Test
    fun theCoverMadeOnTheCoverScreenBecomesTheDraftsCover() {
        val act = openEditor()
        act.mBinding.rvImgtimeline.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.img_header).performClick()
        val started = shadowOf(act).nextStartedActivityForResult
        // the cover screen: a picture picked in its gallery, cropped, then saved
        val cover = Robolectric.buildActivity(SettingCoverAct::class.java, started.intent).setup().get()
        pickAndCrop(cover, "cover.png")
        app.util.lastClickTime = 0L
        cover.mBinding.btnSave.performClick()
        idleUntil(30_000) { cover.isFinishing }
        // The cover screen's result is handed back to the editor under the original intent, so it
        // arrives with request code 123456.
        shadowOf(act).receiveResult(started.intent, shadowOf(cover).resultCode, shadowOf(cover).resultIntent)
        // The saved cover's path travels in the result under the "/app/path" key and ends up both
        // on the draft and in the image adapter.
        val path = shadowOf(cover).resultIntent.getStringExtra("/app/path")
        assertTrue(path!!.contains("/cache/video/videoCover/"))
        assertEquals(path, act.draftBean.coverPath)
        assertEquals(path, act.imgAdapter.coverPath)
    }

    /** The music dialog's first piece (a 30 s 16-bit WAV) picked and confirmed: the timeline lasts its 30 s. */
    @Test
    fun backgroundMusicPickedInTheMusicDialogLastsItsLength() {
        val act = openEditor()
        act.tapMenu("MUSIC")
        act.window.decorView.findViewById<android.view.View>(R.id.music_option_bgm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The music list sits in a DialogFragment tagged "MusicSetDialog", so it is reached
        // through the fragment's view, not the decor view.
        val root = act.supportFragmentManager.findFragmentByTag("MusicSetDialog")!!.requireView()
        val list = root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView_music)
        // The pieces load asynchronously; this wait uses idleUntil's default timeout rather than
        // 30,000 ms.
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // The dialog's list is measured and laid out by hand at 1080 x 1200, so position 0 gets a
        // view holder that can be clicked.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1200)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.text_check).performClick()
        root.findViewById<android.view.View>(R.id.text_confirm).performClick()
        // Adding the music is asynchronous, so the test waits for one clip on the BGM track before
        // reading the duration.
        idleUntil { act.bgmAudioTrack.clipCount == 1 }
        // Timeline durations are in microseconds: 30 s x 1,000,000 = 30,000,000.
        assertEquals(30_000_000L, act.mTimeline.duration)
    }

    @Test
    fun theVoiceVolumeSliderSetsTheVoiceClipsGain() {
        val act = openEditor()
        act.tapMenu("VARIABLESPEED")
        // Setting progress calls the bar's change listener at once, so the gain is checked without
        // draining the looper.
        ShadowDialog.getLatestDialog().findViewById<android.widget.SeekBar>(R.id.seekBar2).progress = 5
        // progress 5 is volume 5 / 10 * 4 = 2
        assertEquals(2f, act.audioTrack.getClipByIndex(0).volumeGain.leftVolume)
    }

    /** Picks the first entry of the filter popup that [menu] opens and confirms it. */
    private fun VideoEditingAct.pickFirstFilterOf(menu: String) {
        // The menu item must be one that opens a popup holding a RecyclerView with id recycler and
        // a text_confirm button.
        tapMenu(menu)
        val filters = window.decorView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)
        // The list fills asynchronously; waiting for more than one item makes sure position 1
        // exists.
        idleUntil(30_000) { (filters.adapter?.itemCount ?: 0) > 1 }
        // The view holder at position 1 is clicked, not the one at position 0.
        filters.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        window.decorView.findViewById<android.view.View>(R.id.text_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aFilterPickedForTheImageAtThePlayheadStaysOnIt() {
        val act = openEditor()
        act.pickFirstFilterOf("FILTERS")
        assertNotNull(act.imgAdapter.clipList[0].filter)
        // Only the clip at the playhead gets the filter; clip 1 keeps a null filter.
        assertEquals(null, act.imgAdapter.clipList[1].filter)
    }

    @Test
    fun aSpecialEffectPickedStaysOnTheImage() {
        val act = openEditor()
        act.pickFirstFilterOf("SPECIALEFFECTS")
        assertNotNull(act.imgAdapter.clipList[0].specialEffect)
    }

    @Test
    fun aBorderPickedStaysOnTheImage() {
        val act = openEditor()
        act.pickFirstFilterOf("BORDER")
        assertNotNull(act.imgAdapter.clipList[0].border)
    }

    /** A montage work: the sentences over a video the work was made with. */
    private fun openMontage(): VideoEditingAct {
        // the user allows the media the montage reads
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        // A generateType "3" work with ratioId "1" and a videoMixList naming one video.
        // TestMedia.video writes that video to target/test-media first, so its absolute path
        // exists when the editor reads it.
        return openEditor(mapOf("generateType" to "3", "ratioId" to "1", "sentences" to story,
        "videoMixList" to """[{"videoPath":"${com.syvavan.host.TestMedia.video(java.io.File("target/test-media/montage.mp4"), 2.0).absolutePath}"}]"""))
    }

    /** The blur and background the editor stored for its work (waits for the save on IO, so the database closes idle). */
    private fun storedVideoConfig(act: VideoEditingAct, done: (com.syvavan.clip.module.bean.VideoConfigBean) -> Boolean) = idleUntil(30_000) {
        // Each poll runs the query on a new single-thread executor and blocks on get(). The cursor
        // is closed by use. An empty result counts as false, and so does any exception caught by
        // runCatching.
        Executors.newSingleThreadExecutor().submit<Boolean> {
            // (read from the table: the repository's reads reset the state its saves write through; a read while a save
            // is running may fail: read again)
            runCatching { CartoonDraftRepository.getInstance().database.query("SELECT blurConfig, backgroundConfig FROM VideoConfigEntity_table WHERE workId = ?",
                arrayOf(act.mViewModel.channelInfo.taskId)).use { it.moveToFirst() && done(com.syvavan.clip.module.bean.VideoConfigBean(null,
                    Gson().fromJson(it.getString(0), com.syvavan.clip.module.bean.VideoBlurConfig::class.java),
                    Gson().fromJson(it.getString(1), com.syvavan.clip.module.bean.VideoBackgroundConfig::class.java))) } }.getOrNull() ?: false
        }.get()
    }

    @Test
    fun blurOnAMontageSetsTheBlurRegionOnTheTimeline() {
        val act = openMontage()
        act.tapMenu("INDISTINCT")
        // the panel opens on 马赛克, over the frame's region at once
        assertEquals("Mosaic", act.mTimeline.firstTimelineVideoFx!!.builtinTimelineVideoFxName)
        // A delta of 0f means the fx region must equal the normalized region exactly, so the
        // region is set from the frame as soon as the panel opens.
        org.junit.Assert.assertArrayEquals(act.videoPlayUI.getNormalizedRegion(), act.mTimeline.firstTimelineVideoFx!!.region, 0f)
        // Switching to blur and back to mosaic replaces the first timeline fx each time, and the
        // stored config is polled until it has caught up.
        act.window.decorView.findViewById<android.view.View>(R.id.lvBlur).performClick()
        assertEquals("Gaussian Blur", act.mTimeline.firstTimelineVideoFx!!.builtinTimelineVideoFxName)
        act.window.decorView.findViewById<android.view.View>(R.id.lvMosaic).performClick()
        assertEquals("Mosaic", act.mTimeline.firstTimelineVideoFx!!.builtinTimelineVideoFxName)
        storedVideoConfig(act) { it.blurConfig?.blurType == 2 && it.blurConfig!!.isOpen }
    }

    @Test
    fun aDragOnTheBlurFrameMovesAndStoresItsRegionNotTheSubtitle() {
        val act = openMontage()
        act.tapMenu("INDISTINCT")
        // The translation is copied into a new PointF, so the later check does not depend on
        // whether captionTranslation returns a shared object.
        val subtitle = android.graphics.PointF().apply { set(act.mTimeline.firstCaption!!.captionTranslation) }
        // The frame's corners are copied before the drag, since getDrawRect() gives the current
        // corners and the comparison needs the old ones.
        val frame = act.mBinding.drawRect.getDrawRect().map { android.graphics.PointF(it.x, it.y) }
        val at = frame.centre()
        act.touchPreview(at, android.graphics.PointF(at.x, at.y + 10), android.graphics.PointF(at.x, at.y + 20))
        val moved = act.mBinding.drawRect.getDrawRect()
        // A downward drag inside the blur frame moves its first corner down in view coordinates,
        // and the fx region follows it.
        assertTrue(moved[0].y > frame[0].y)
        org.junit.Assert.assertArrayEquals(act.videoPlayUI.getNormalizedRegion(), act.mTimeline.firstTimelineVideoFx!!.region, 0f)
        assertEquals(subtitle, act.mTimeline.firstCaption!!.captionTranslation)
        // The stored blur point is compared with the whole moved list of corners, so the frame's
        // new place must be saved as it is.
        storedVideoConfig(act) { it.blurConfig?.point == moved }
    }

    @Test
    fun afterTheBlurPanelsTickTheSubtitleIsSelectedAndDraggedNotTheBlur() {
        val act = openMontage()
        act.tapMenu("INDISTINCT")
        // the blur frame is dragged up off the subtitle, then the panel is closed by ✓
        val frame = act.mBinding.drawRect.getDrawRect().centre()
        // Dragging the frame up by 40 pixels moves it off the subtitle, so the later tap on the
        // subtitle cannot land on the blur frame.
        act.touchPreview(frame, android.graphics.PointF(frame.x, frame.y - 20), android.graphics.PointF(frame.x, frame.y - 40))
        act.window.decorView.findViewById<android.view.View>(R.id.ivConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The region is cloned so that it keeps the values from before the subtitle drag, even if
        // the fx array is changed in place later.
        val region = act.mTimeline.firstTimelineVideoFx!!.region!!.clone()
        val subtitle = act.mTimeline.firstCaption!!
        val before = android.graphics.PointF().apply { set(subtitle.captionTranslation) }
        // a tap on the subtitle selects it, a drag moves it down
        val at = act.subtitleUI.subtitleVertices.centre()
        act.touchPreview(at)
        // After ✓ closes the blur panel, the tap selects the subtitle, so the editor is in
        // EDIT_SUBTEXT and the drag moves the caption.
        assertEquals(app.editor.EditState.EDIT_SUBTEXT, act.subtitleUI.editState)
        act.touchPreview(at, android.graphics.PointF(at.x, at.y + 10), android.graphics.PointF(at.x, at.y + 20))
        assertTrue(subtitle.captionTranslation.y < before.y)
        org.junit.Assert.assertArrayEquals(region, act.mTimeline.firstTimelineVideoFx!!.region, 0f)
        // and its place is stored for the work
        idleUntil(30_000) { Executors.newSingleThreadExecutor().submit<Boolean> {
            // Subtitle places are saved in the subtitle config's subtitle field, while the title
            // uses head, so this poll reads the other field.
            val stored = CartoonDraftRepository.getInstance().database.subtitleConfigDao().findByWorkId(act.mViewModel.channelInfo.taskId)?.subtitle
            Gson().fromJson(stored, app.video.editing.ScaleAndRotateBean::class.java)?.translateCaptionPf == subtitle.captionTranslation
        }.get() }
    }

    @Test
    fun twoQuickStrengthChangesStoreTheLast() {
        val act = openMontage()
        act.tapMenu("INDISTINCT")
        val strength = act.window.decorView.findViewById<android.widget.SeekBar>(R.id.sbStrength)
        // Two changes right after each other each start a save; the first poll passes once the
        // later value, 70, is stored.
        strength.progress = 30
        strength.progress = 70
        storedVideoConfig(act) { it.blurConfig?.blurStrength == 70f }
        // (and it stays so once every save has run)
        redraw.idleUntilSettled()
        // A failing assertEquals inside done is caught by storedVideoConfig's runCatching and
        // counts as false, so the wait keeps polling until the stored strength reads 70.
        storedVideoConfig(act) { assertEquals(70f, it.blurConfig?.blurStrength); true }
    }

    @Test
    fun aCanvasColourOnAMontageGoesOnItsClips() {
        val act = openMontage()
        act.tapMenu("BACKGROUND")
        // The canvas-colour entry swaps the dialog's content, so the latest dialog is looked up
        // again to find the colour list.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.llCanvasColor).performClick()
        val colours = ShadowDialog.getLatestDialog().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        idleUntil(30_000) { (colours.adapter?.itemCount ?: 0) > 1 }
        colours.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The colour goes onto clip 0's property video fx, whose "Background Mode" menu value
        // becomes "Color Solid"; it is also kept on the adapter's clip and stored for the work.
        val fx = act.mTimeline.getVideoTrackByIndex(0)!!.getClipByIndex(0).propertyVideoFx!!
        assertEquals("Color Solid", fx.getMenuVal("Background Mode"))
        assertNotNull(act.imgAdapter.clipList[0].videoBackgroundConfig)
        storedVideoConfig(act) { it.backgroundConfig?.type == 0 }
    }

    @Test
    fun aPickedImageReplacesTheClipOnTheTimeline() {
        // Only image-reading permission is granted before the picker opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES")
        val act = openEditor()
        act.tapMenu("REPLACE")
        // REPLACE starts the picker with a plain startActivity, so its intent comes from
        // nextStartedActivity, not the for-result queue.
        val pickerIntent = shadowOf(act).nextStartedActivity
        val picker = Robolectric.buildActivity(com.syvavan.clip.module.manager.PhotoAndVideoPickerActivity::class.java, pickerIntent).setup().get()
        pickAndCrop(picker, "picked.png")
        // The cropped picture ends up under /cache/video/pic/ asynchronously, so the test polls
        // for the new path before comparing it with the timeline clip.
        idleUntil(30_000) { act.imgAdapter.clipList[0].path!!.contains("/cache/video/pic/") }
        assertEquals(act.imgAdapter.clipList[0].path, act.mTimeline.getVideoTrackByIndex(0)!!.getClipByIndex(0).filePath)
    }

    @Test
    fun aPickedVideoCutToTheClipsLengthReplacesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES")
        val act = openEditor()
        act.tapMenu("REPLACE")
        val picker = Robolectric.buildActivity(com.syvavan.clip.module.manager.PhotoAndVideoPickerActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        // The picked video is written under the editor's cache; unlike a picture, its path is kept
        // as it is on the clip and on the timeline.
        val video = com.syvavan.host.TestMedia.video(java.io.File(act.cacheDir, "media/picked.mp4"), 6.0)
        com.luck.picture.lib.config.SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(com.luck.picture.lib.entity.LocalMedia.generateLocalMedia(picker, video.path)))
        shadowOf(Looper.getMainLooper()).idle()
        // the cut screen, for the clip's length; its confirm hands the span back
        val cut = shadowOf(act).nextStartedActivityForResult
        // Picking a video makes the editor start the cut screen with request code 1, and the
        // result is handed back under that code.
        assertEquals(1, cut.requestCode)
        val cutter = Robolectric.buildActivity(com.syvavan.clip.module.ui.secondreation.CutOutVideoActivity::class.java, cut.intent).setup().get()
        // Confirming without moving the span returns the default cut, which the editor applies to
        // clip 0 once the looper is drained.
        cutter.viewBinding.btnConfirm.performClick()
        shadowOf(act).receiveResult(cut.intent, shadowOf(cutter).resultCode, shadowOf(cutter).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val clip = act.imgAdapter.clipList[0]
        assertEquals(1, clip.type)
        assertEquals(video.path, clip.path)
        assertEquals(video.path, act.mTimeline.getVideoTrackByIndex(0)!!.getClipByIndex(0).filePath)
    }
}
