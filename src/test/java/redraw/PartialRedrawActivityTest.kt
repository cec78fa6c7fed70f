/*
 * Drives PartialRedrawActivity for picture index 1 of a stored work. The picture's path is
 * replaced with a 64×48 blue PNG in the cache. The slider is set to the smallest brush, and one
 * tap must paint only near the touched point. A generate while unpaid must toast a refusal yet
 * keep the typed prompt. After points are granted, a generate must clear the mask. Save must
 * return a new 64-px-wide file under index 1 that carries the clip's original prompt.
 */
package redraw

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.network.TestBackend
import app.repository.CartoonDraftRepository
import app.video.editing.ReDrawBean
import com.google.gson.Gson
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.ui.act.PartialRedrawActivity
import com.syvavan.clip.module.ui.act.RingBrushView
import java.io.File
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Native graphics make the brush bitmap and decoded PNGs hold real pixels, and the getPixel and
 * width checks below need them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PartialRedrawActivityTest {

    @After
    fun closeDatabase() = closeDraftDatabase()

    /**
     * Sends one event with down and event time both now and no meta state, through the view's
     * normal touch dispatch.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun brushedPartIsRedrawnAfterThePointCheckAndSaveReturnsIt() {
        val taskId = storedWork()
        val app = RuntimeEnvironment.getApplication()
        // The draft is read off the test's thread, parsed from its stored JSON, and its second
        // picture (index 1) is taken.
        val clip = Executors.newSingleThreadExecutor().submit<CartoonDraft> {
            Gson().fromJson(CartoonDraftRepository.getInstance().findByTaskId(taskId).draft, CartoonDraft::class.java)
        }.get().imgList!![1]
        // The editor hands over the clip with its picture downloaded.
        clip.path = File(app.cacheDir, "clip1.png").apply {
            // The file is written before the screen starts, so the screen loads this 64×48
            // picture.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, outputStream())
        }.path

        // The Intent RedrawSelectionDialog builds for the second image.
        val intent = Intent(app, PartialRedrawActivity::class.java).putExtra("bundle_key2", clip)
            .putExtra("bundle_key3", taskId).putExtra("current", 1).putExtra("width", 640).putExtra("height", 480)
        val activity = Robolectric.buildActivity(PartialRedrawActivity::class.java, intent).setup().get()
        // Waits until the canvas has the loaded picture's 64 px width, not the 640 given as an
        // extra.
        idleUntil { activity.canvasWidth == 64 }
        val brush = activity.findViewById<RingBrushView>(ModuleResources.ViewIds.ringBrushView)

        // The size slider at its left end makes the brush its smallest (5 dp radius).
        val slider = activity.findViewById<View>(ModuleResources.ViewIds.customProgressBar)
        // A press and release at x = 0 puts the slider at its left end.
        touch(slider, MotionEvent.ACTION_DOWN, 0f, 1f)
        touch(slider, MotionEvent.ACTION_UP, 0f, 1f)
        touch(brush, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(brush, MotionEvent.ACTION_UP, 100f, 100f)
        // With Robolectric's default density of 1, the second check reads x = 110. That is 10 dp
        // from the tap, twice the 5 dp radius, so the pixel must still be transparent.
        val density = app.resources.displayMetrics.density
        assertNotEquals(0, brush.paintBitmap!!.getPixel(100, 100))
        assertEquals(0, brush.paintBitmap!!.getPixel((100 + 10 * density).toInt(), 100))

        // The prompt dialog's generate button starts the redraw; unpaid, the point check refuses it.
        activity.findViewById<View>(ModuleResources.ViewIds.tvPrompt).performClick()
        // The prompt dialog that the tvPrompt click just opened.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(ModuleResources.ViewIds.etRedrawInput).setText("a red scarf")
        dialog.findViewById<View>(ModuleResources.ViewIds.btnGenerate).performClick()
        // Waits for the refusal toast, which appears once the point check has answered.
        idleUntil { ShadowToast.getTextOfLatestToast() == "未开通会员" }
        // A refused generate still writes the typed text to the screen's prompt.
        assertEquals("a red scarf", activity.findViewById<TextView>(ModuleResources.ViewIds.tvPrompt).text.toString())

        TestBackend.start().grantPoints(10)
        // Marks the same point again with a press only; no release is sent.
        touch(brush, MotionEvent.ACTION_DOWN, 100f, 100f)
        // Activity.findViewById searches only the activity's own window. This is a generate button
        // on the screen itself, not the one in the dialog.
        activity.findViewById<View>(ModuleResources.ViewIds.btnGenerate).performClick()
        // A redraw that arrives clears the brushed mask.
        idleUntil { brush.paintBitmap!!.getPixel(100, 100) == 0 }

        activity.findViewById<View>(ModuleResources.ViewIds.btnSave).performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        @Suppress("UNCHECKED_CAST")
        val bean = (result.resultIntent.getSerializableExtra("bundle_key") as HashMap<Int, ReDrawBean>)[1]!!
        // The redraw is written to a new file; the clip's file is not overwritten.
        assertNotEquals(clip.path, bean.path)
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(bean.path).width)
        // The returned prompt is the clip's own, not the "a red scarf" typed in the dialog.
        assertEquals(clip.prompt, bean.prompt)
        // The index goes back under "bundle_key2"; -1 marks a missing extra.
        assertEquals(1, result.resultIntent.getIntExtra("bundle_key2", -1))
    }
}
