/*
 * Robolectric tests for PhotoEditorActivity, the poster editor, covering its cover, template,
 * border and text sheets, image picking through the photo picker and crop screen, saving to the
 * media store, and touch gestures on a layer. Each test starts the activity with media permission
 * granted and TestBackend running. It then opens a sheet from a bottom button, waits for the
 * sheet's RecyclerView to load and clicks a row. Results are read back from the PosterEditorView's
 * children: the bitmap in child 0, the frame above it and the single StrokeTextView. Waits combine
 * wall-clock polling with advancing the paused main looper's clock, so delayed messages and
 * animations also run.
 */
package com.syvavan.photoedit

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Bitmap
import android.graphics.Color
import android.view.MotionEvent
import android.widget.EditText
import android.widget.SeekBar
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.syvavan.clip.module.manager.PhotoPickerActivity
import com.syvavan.photoedit.widget.StrokeTextView
import com.yalantis.ucrop.UCropActivity
import java.io.File
import org.robolectric.shadows.ShadowSystemClock
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.network.TestBackend
import com.syvavan.photoedit.impl.PosterEditorView
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PhotoEditorActivityTest {

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock 50 ms each pass, which also fires delayed messages
            // that a plain idle would leave queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // A final 400 ms of looper time after the condition holds lets follow-up posts, such as
        // view updates after a load, settle before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /** Starts the editor with the Intent VideoEditPlugin builds for "MakeCover". */
    private fun start(): PhotoEditorActivity {
        // TestBackend is started before the activity's setup, which loads the sheet data.
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        // READ_MEDIA_IMAGES is granted up front so the editor does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val intent = Intent(app, PhotoEditorActivity::class.java)
        return Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get()
    }

    /** Opens a sheet with its bottom button, waits for its list and clicks the item at [position]. */
    private fun pick(activity: PhotoEditorActivity, button: View, position: Int, count: Int) {
        button.performClick()
        val list = activity.viewBinding.flBottomContent.findViewById<RecyclerView>(R.id.rvCovers)
        // Polls until the list holds exactly count rows; the assert that follows turns a timeout
        // into a clear count mismatch.
        idleUntil { list.adapter!!.itemCount == count }
        assertEquals(count, list.adapter!!.itemCount)
        // The list is measured unconstrained and laid out in a 1080×600 box so the clicked row has
        // a bound view holder; a row outside that box makes the !! fail.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 600)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The sheet container itself is clicked after the row, and 400 ms of looper time then let
        // the work posted by both clicks finish.
        activity.viewBinding.flBottomContent.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /**
     * Returns null while the child is not an ImageView holding a BitmapDrawable, which lets
     * idleUntil poll on it until the image arrives.
     */
    private fun PosterEditorView.shownBitmap(index: Int) =
        ((getChildAt(index) as? ImageView)?.drawable as? BitmapDrawable)?.bitmap

    @Test
    fun coverTemplateAndTextAreSavedAsThePosterImage() {
        val activity = start()
        val poster = activity.viewBinding.posterEditorView
        val album = ByteArrayOutputStream()
        // The save is expected to write to the images content URI with id 1; registering a stream
        // there collects the bytes it writes.
        shadowOf(activity.contentResolver).registerOutputStream(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), album
        )

        // cover.json: 3 backgrounds, 2 templates (each list after the upload and delete tiles)
        pick(activity, activity.viewBinding.llCover, 2, 5)
        // Position 2 of five is the first background after the two tiles; the wait lasts until
        // child 0 shows a bitmap, which must be 160 pixels wide.
        idleUntil { poster.shownBitmap(0) != null }
        val cover = poster.shownBitmap(0)
        assertEquals(160, cover!!.width)
        // Position 3 of four is the second template; the identity check against the cover bitmap
        // waits for the image to be replaced, not merely present.
        pick(activity, activity.viewBinding.llTemplate, 3, 4)
        idleUntil { poster.shownBitmap(0) !== cover }
        assertTrue(poster.isTemplate())
        // The text button adds a text layer holding the editor's default prompt, which
        // getSelectText returns as the selected text.
        activity.viewBinding.llText.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals("请输入文字", poster.getSelectText())

        activity.viewBinding.btnSave.performClick()
        // Both the written bytes and the toast are awaited, since either may arrive after the
        // other; the decoded image must match the poster view's size in pixels.
        idleUntil { album.size() > 0 && ShadowToast.getTextOfLatestToast() != null }

        val image = BitmapFactory.decodeByteArray(album.toByteArray(), 0, album.size())
        assertEquals(poster.width, image.width)
        assertEquals(poster.height, image.height)
        assertEquals("保存成功,请到相册查看", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTemplateDropsTheBorderTakesNoNewOneAndItsDeleteTileClearsIt() {
        val activity = start()
        val poster = activity.viewBinding.posterEditorView
        // Picking a border adds a child above the poster image, so a second child shows that the
        // border arrived.
        pick(activity, activity.viewBinding.llBorder, 2, 4)
        idleUntil { poster.childCount == 2 }
        pick(activity, activity.viewBinding.llTemplate, 2, 4)
        idleUntil { poster.shownBitmap(0) != null }
        // A second border pick while a template is shown must change nothing; with no event to
        // wait for, the test sleeps and advances the looper ten times by 50 ms before counting.
        pick(activity, activity.viewBinding.llBorder, 2, 4)
        repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        // the template and the selection frame only: the border went with the template and none came back
        assertEquals(2, poster.childCount)
        // Child 0 is the template image, shown with CENTER_CROP.
        assertEquals(ImageView.ScaleType.CENTER_CROP, (poster.getChildAt(0) as ImageView).scaleType)

        // Position 1 is the template sheet's delete tile, after which one child remains and the
        // poster leaves template mode.
        pick(activity, activity.viewBinding.llTemplate, 1, 4)
        assertEquals(1, poster.childCount)
        assertTrue(!poster.isTemplate())
    }

    private fun PosterEditorView.children() = (0 until childCount).map { getChildAt(it) }

    /**
     * single() fails the test when the poster holds no StrokeTextView or more than one.
     */
    private fun PosterEditorView.text() = children().filterIsInstance<StrokeTextView>().single()

    private fun RecyclerView.clickAt(position: Int) {
        // Uses the same layout trick as pick, but in a 1080×200 box and with 100 ms of looper time
        // afterwards.
        measure(0, 0)
        layout(0, 0, 1080, 200)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun theBorderSheetPutsTheChosenFrameOverThePoster() {
        val activity = start()
        val poster = activity.viewBinding.posterEditorView
        pick(activity, activity.viewBinding.llBorder, 2, 4)
        idleUntil { poster.childCount > 1 }
        // the frame sits on top of the poster, under the selection frame only
        val frame = poster.getChildAt(poster.childCount - 2) as ImageView
        // FIT_XY stretches the frame over the whole poster; its bitmap is 160 pixels wide, like
        // the cover asset in the first test.
        assertEquals(ImageView.ScaleType.FIT_XY, frame.scaleType)
        assertEquals(160, (frame.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun theTextSheetEditsTheSelectedText() {
        val activity = start()
        val poster = activity.viewBinding.posterEditorView
        activity.viewBinding.llText.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val sheet = activity.viewBinding.flBottomContent
        // The sheet's controls are set from code, and each change must reach the selected text
        // layer with no confirm step.
        sheet.findViewById<EditText>(R.id.etText).setText("标题")
        // Text colour row 2 is expected to be #FF3B30 and border colour row 1 black.
        sheet.findViewById<RecyclerView>(R.id.rvTextColors).clickAt(2)
        sheet.findViewById<RecyclerView>(R.id.rvBorderColors).clickAt(1)
        // Font size progress 40 becomes 40 sp, checked by dividing textSize in pixels by
        // scaledDensity; border width progress 6 becomes a stroke of 6 px.
        sheet.findViewById<SeekBar>(R.id.sbFontSize).progress = 40
        sheet.findViewById<SeekBar>(R.id.sbBorderWidth).progress = 6
        val fonts = sheet.findViewById<RecyclerView>(R.id.rvFonts)
        // The font list loads asynchronously with three rows; the font in row 2 is stored under
        // filesDir before it is applied, so the test waits for the typeface object to change.
        idleUntil { fonts.adapter!!.itemCount == 3 }
        val plain = poster.text().typeface
        fonts.clickAt(2)
        idleUntil { poster.text().typeface !== plain }

        val text = poster.text()
        assertEquals("标题", text.text.toString())
        assertEquals(Color.parseColor("#FF3B30"), text.currentTextColor)
        assertEquals(Color.BLACK, text.strokeColor)
        assertEquals(6f, text.strokeWidthPx)
        assertEquals(40f, text.textSize / text.resources.displayMetrics.scaledDensity, 0.01f)
        assertTrue(text.typeface !== plain)
        // A non-empty font file in the app's files directory shows the font was written locally.
        assertTrue(File(activity.filesDir, "cache/video/font/Arvo-Bold.ttf").length() > 0)
    }

    @Test
    fun anImagePickedInThePickerBecomesTheCover() {
        // Advances the shadow clock by one second and zeroes DoubleUtils.lastClickTime, so at
        // least a second separates the first picker click from the last recorded click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        val activity = start()
        val poster = activity.viewBinding.posterEditorView
        activity.viewBinding.llCover.performClick()
        val list = activity.viewBinding.flBottomContent.findViewById<RecyclerView>(R.id.rvCovers)
        idleUntil { list.adapter!!.itemCount == 5 }
        // Row 0 of the cover sheet is the upload tile, which starts PhotoPickerActivity instead of
        // changing the poster.
        list.clickAt(0)

        // the picker MediaPicker opens, at the poster's ratio
        val pickerIntent = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoPickerActivity::class.java.name, pickerIntent.component!!.className)
        // The picker is built by hand from the started intent, because Robolectric only records
        // started activities and does not launch them.
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, pickerIntent).setup().get()
        val picture = File(activity.cacheDir, "picked.png")
        // An 800×400 PNG has ratio 0.5, so the crop must reshape it to match the poster.
        picture.outputStream().use { Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The selection result is delivered by calling the selector config's result listener
        // directly, with the PNG wrapped as LocalMedia.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia.generateLocalMedia(picker, picture.path)))
        val crop = shadowOf(picker).nextStartedActivityForResult
        // The crop activity is only created; its result code and intent are then handed back to
        // the picker as the answer to the request it started.
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).create().get()
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        idleUntil { poster.shownBitmap(0) != null }

        val cover = poster.shownBitmap(0)!!
        // The cover's height-to-width ratio must equal the poster's within 0.02, the ratio the
        // picker was started with.
        assertEquals(poster.height.toFloat() / poster.width, cover.height.toFloat() / cover.width, 0.02f)
    }

    @Test
    fun aLayerMovesWithOneFingerAndScalesWithTwo() {
        val activity = start()
        val poster = activity.viewBinding.posterEditorView
        activity.viewBinding.llText.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        activity.viewBinding.flBottomContent.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val text = poster.text()
        // The touch starts at the centre of the text layer in poster coordinates, so the down
        // lands on it.
        val x = text.left + text.width / 2f
        val y = text.top + text.height / 2f

        poster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // A drag of 50 by 30 pixels must move the layer by exactly that translation, with no touch
        // slop subtracted.
        poster.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 50, y + 30, 0))
        poster.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 50, y + 30, 0))
        assertEquals(50f, text.translationX)
        assertEquals(30f, text.translationY)

        // The first finger goes down at (10, 10), the second 100 px to its right, and then the
        // pair spreads to 200 px apart; 200 / 100 gives the expected scale of 2 on both axes.
        poster.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 0f))
        // POINTER_DOWN for pointer index 1 is encoded by shifting the index into the action's
        // pointer-index bits.
        poster.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f))
        poster.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 200f))
        assertEquals(2f, text.scaleX, 0.01f)
        assertEquals(2f, text.scaleY, 0.01f)
    }

    /** Two fingers [span] px apart (one finger for a down). */
    private fun pinch(action: Int, span: Float): MotionEvent {
        // ACTION_DOWN carries one pointer and every other action carries two, as in a real pinch,
        // where the second finger arrives with POINTER_DOWN.
        val count = if (action == MotionEvent.ACTION_DOWN) 1 else 2
        val props = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // Pointer i sits at x = 10 + i × span, y = 10, so span 100 puts the fingers at 10 and 110.
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = 10f + it * span; y = 10f } }
        // Every event has down time 0 and event time 30, precision 1 on both axes, and zero for
        // meta state, buttons, device, edge flags, source and flags.
        return MotionEvent.obtain(0, 30, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }
}
