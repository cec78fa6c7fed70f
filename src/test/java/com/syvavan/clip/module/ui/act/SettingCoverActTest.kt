/*
 * Drives the cover-setting screen. start opens it with a 400x300 cover size, and the screen at
 * once opens the gallery. startAndPickPicture answers with a red 800x400 picture and routes it
 * through the crop screen. The tests then check the cropped cover, caption editing in the text
 * dialog, the dialog surviving a recreate, dragging the caption frame, leaving the gallery empty,
 * and saving. Native graphics mode gives bitmaps and screenshots real pixels, so colours can be
 * checked. start keeps the ActivityController for the recreate test.
 */
package com.syvavan.clip.module.ui.act

import R.MaterialHolder
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.network.NetRequest
import app.network.TestBackend
import app.util.lastClickTime
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.meicam.sdk.NvsColor
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.widget.textwatermark.VideoDatabase
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import textwatermark.ColorAllDialog
import textwatermark.FontAdapter2
import R.ColorResources
import app.subtitle.CaptionFactory
import textwatermark.TextWaterMarkDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingCoverActTest {

    /**
     * Polls for at most 10 s of wall time, idling the main looper every 20 ms. It idles once more
     * after the loop, so tasks posted by the last check also run.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Clicks a view of the screen: its clicks are debounced against the last click of any view. */
    private fun click(view: View) {
        // The screen drops a click too soon after the last click of any view, so the shared time
        // is zeroed first.
        lastClickTime = 0L
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun closeDatabase() {
        VideoDatabase.instance?.close()
        // Nulling the instance after closing makes the next test open a fresh database.
        VideoDatabase.instance = null
    }

    private lateinit var controller: ActivityController<SettingCoverAct>

    /** Starts the cover screen with the Intent the editor's cover cell builds (a 400x300 cover). */
    private fun start(): SettingCoverAct {
        // The picker drops an open within 600 ms of the last one, and keeps that time across tests.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // The picker's own click guard keeps its time in a static field, reset by reflection like
        // the clock above.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingCoverAct::class.java)
            .putExtra("rateWidth", 400).putExtra("rateHeight", 300)
        return Robolectric.buildActivity(SettingCoverAct::class.java, intent).setup().also { controller = it }.get()
    }

    /** Picks an 800x400 red picture in the gallery the screen opens, and lets the crop screen crop it. */
    private fun startAndPickPicture(): SettingCoverAct {
        val activity = start()
        // Opening the screen starts the picture selector at once.
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val picture = File(activity.cacheDir, "picked.png")
        // A plain red 800x400 picture, a 2:1 ratio, written as PNG so the picker gets a real file.
        val red = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        picture.outputStream().use { red.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Calls the picker's result listener directly, as if the user picked this one file.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia.generateLocalMedia(activity, picture.path)))
        shadowOf(Looper.getMainLooper()).idle()

        // The pick starts the crop screen for a result with UCrop's request code.
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).create().get()
        // Hands the crop screen's result code and Intent, as they stand after create, back to the
        // cover screen.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The picked red, after the crop's JPEG round trip. */
    private fun assertRed(pixel: Int) {
        // The thresholds allow for the JPEG round trip shifting pure red by a few levels.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16)
    }

    private fun openTextDialog(activity: SettingCoverAct): TextWaterMarkDialog {
        // Opens the text dialog with the debounce-free click.
        click(activity.mBinding.viewAddText)
        val dialog = activity.supportFragmentManager.findFragmentByTag("TextWaterMarkDialog") as TextWaterMarkDialog
        // Wait for both panels and for the keyboard task that the dialog runs 300 ms after it opens.
        idleUntil { dialog.colorFragment?.binding != null && dialog.fontFragment?.binding != null && dialog.focusTimer == null }
        return dialog
    }

    private fun RecyclerView.itemAt(position: Int): View {
        // Measures and lays out the list at 1080x400 so view holders are bound without a window;
        // the !! fails if the position falls outside that area.
        measure(0, 0)
        layout(0, 0, 1080, 400)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun thePickedPictureIsCroppedToTheCoverRatioAndShown() {
        val activity = startAndPickPicture()

        val timeline = activity.mTimeline
        // The timeline width equals the 400 passed as rateWidth.
        assertEquals(400, timeline.videoRes.imageWidth)
        assertEquals(1, timeline.getVideoTrackByIndex(0).clipCount)
        val cropped = BitmapFactory.decodeFile(activity.albumPath)
        assertTrue(activity.albumPath.startsWith(activity.filesDir.path + "/cache/video/pic/"))
        // The 2:1 picture is cropped to the 4:3 cover ratio, within 0.01.
        assertEquals(4f / 3f, cropped.width.toFloat() / cropped.height, 0.01f)
        // (200,150) is the centre of a 400x300 cover, so the preview shows the red picture there.
        assertRed(activity.mBinding.liveWindow.takeScreenshot().getPixel(200, 150))
    }

    @Test
    fun theTextDialogEditsTheCoverCaption() {
        TestBackend.start()
        // Loads the clip config from TestBackend into MaterialHolder before the screen opens; the
        // font list below is expected to come from it.
        MaterialHolder.materialInfo = runBlocking { NetRequest.service.fetchClipConfig().data!! }
        val activity = startAndPickPicture()
        val dialog = openTextDialog(activity)
        val caption = activity.currentCaption!!
        // The caption starts with the dialog's default text.
        assertEquals("输入文字", caption.text)

        dialog.binding!!.editInput.setText("夏日")
        // Typing updates the engine caption at once, and the screen's caption data as well.
        assertEquals("夏日", caption.text)
        assertEquals("夏日", activity.getCurrentCaptionData()!!.text)

        // Font: the first tap downloads the font from the backend, the next one sets it.
        val fonts = dialog.fontFragment!!.binding!!.recyclerViewFont
        // The first tap on a font that is not yet downloaded starts its download; the wait below
        // lasts until the adapter reports it is on disk.
        fonts.itemAt(1).performClick()
        val fontAdapter = fonts.adapter as FontAdapter2
        idleUntil { fontAdapter.isFontDownloaded(1) }
        fonts.itemAt(1).performClick()
        assertEquals(fontAdapter.getFontPath(1), caption.fontFilePath)
        assertTrue(File(caption.fontFilePath).length() > 0)

        // Style panel: colour, border colour, border width, size.
        dialog.binding!!.textColor.performClick()
        val style = dialog.colorFragment!!.binding!!
        style.recyclerViewColorFont.itemAt(3).performClick()
        // Colour item 3 is applied as an opaque NvsColor with the channels given here.
        assertEquals(NvsColor(1f, 0x3B / 255f, 0x30 / 255f, 1f), caption.textColor)
        // The first item opens the panel of all colours.
        style.recyclerViewColorFont.itemAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val all = dialog.colorFragment!!.childFragmentManager.findFragmentByTag("ColorAllDialog") as ColorAllDialog
        val grid = all.requireView().findViewById<RecyclerView>(com.syvavan.clip.module.R.id.recyclerViewColorAll)
        grid.itemAt(5).performClick()
        // Item 5 of the all-colours grid maps through CaptionFactory.toNvsColor to the same entry
        // of ColorResources.detailColors.
        assertEquals(CaptionFactory.toNvsColor(ColorResources.detailColors[5]), caption.textColor)
        all.dismiss()
        style.textMiaobian.performClick()
        // After textMiaobian is tapped, border item 2 sets a black outline and turns drawOutline
        // on.
        style.recyclerViewColorBorder.itemAt(2).performClick()
        assertEquals(NvsColor(0f, 0f, 0f, 1f), caption.outlineColor)
        assertTrue(caption.drawOutline)
        // Stroke progress 4 gives an outline width of 5, and size progress 80 gives a font size of
        // 80.
        style.seekBarStrokeWidth.progress = 4
        assertEquals(5f, caption.outlineWidth)
        style.seekbarSrtSize.progress = 80
        assertEquals(80f, caption.fontSize)

        dialog.binding!!.textConfirm.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming removes the dialog fragment.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("TextWaterMarkDialog"))
        // The dialog styled a copy: the shared preset it started from is unchanged.
        assertEquals(FontStyle("#FFFFFF", null, null, null, null, 0, 1), ColorResources.fontStyles[0])
    }

    @Test
    fun theTextDialogIsRestoredWhenTheScreenIsRecreated() {
        TestBackend.start()
        MaterialHolder.materialInfo = runBlocking { NetRequest.service.fetchClipConfig().data!! }
        openTextDialog(startAndPickPicture())
        // recreate replaces the activity, so controller.get() now returns the new one.
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("TextWaterMarkDialog") is TextWaterMarkDialog)
    }

    @Test
    fun draggingTheFrameMovesTheCaption() {
        TestBackend.start()
        MaterialHolder.materialInfo = runBlocking { NetRequest.service.fetchClipConfig().data!! }
        val activity = startAndPickPicture()
        // The dialog is dismissed so the touches reach the frame drawn over the preview.
        openTextDialog(activity).dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        val caption = activity.currentCaption!!
        val before = caption.captionTranslation
        val frame = activity.mBinding.drawRect
        assertEquals(View.VISIBLE, frame.visibility)

        // The centre comes from averaging opposite corners 0 and 2 of the frame.
        val p = frame.getDrawRect()
        val x = (p[0].x + p[2].x) / 2
        val y = (p[0].y + p[2].y) / 2
        val t = SystemClock.uptimeMillis()
        // A drag 40 px right and 10 px down in view coordinates, all sharing one down time.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 20f, y, 0))
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 40f, y + 10f, 0))
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + 40f, y + 10f, 0))

        val after = caption.captionTranslation
        assertTrue(after.x > before.x)
        // The caption's y goes down while the touch moved down the view, so its y axis points the
        // other way from the view's.
        assertTrue(after.y < before.y)
        // The frame follows the caption.
        val moved = activity.mapVerticesToView(caption.getCaptionBoundingVertices(4))
        assertEquals(moved[0].x, frame.getDrawRect()[0].x, 0.5f)
    }

    @Test
    fun leavingTheGalleryWithoutAPictureClosesTheScreen() {
        val activity = start()
        // Cancelling the gallery finishes the screen with RESULT_CANCELED, without reaching the
        // crop step.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onCancel()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun saveReturnsASnapshotOfThePreview() {
        val activity = startAndPickPicture()

        click(activity.mBinding.btnSave)
        idleUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The snapshot path comes back in the result Intent under the "/app/path" key.
        val path = shadowOf(activity).resultIntent.getStringExtra("/app/path")!!
        assertTrue(path.startsWith(activity.filesDir.path + "/cache/video/videoCover/"))
        val cover = BitmapFactory.decodeFile(path)
        // The saved cover has the 400x300 size given at start, with red at its centre.
        assertEquals(400, cover.width)
        assertEquals(300, cover.height)
        assertRed(cover.getPixel(200, 150))
    }
}
