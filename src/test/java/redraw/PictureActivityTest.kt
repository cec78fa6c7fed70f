/*
 * Opens PictureActivity on an 8×8 PNG in the cache. A long press on the preview and the dialog's
 * save button must copy that file into the media store. Output for the first image row goes into
 * an in-memory stream. The test then checks that the bytes equal the file and that the single
 * insert carried the file name and the DCIM/Camera folder.
 */
package redraw

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import app.network.TestBackend
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.ui.act.PictureActivity
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PictureActivityTest {

    @Test
    fun longPressSavesTheImageToTheAlbum() {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        val image = File(app.cacheDir, "redrawn.png")
        // The byte comparison below needs this file on disk before the screen starts.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image.outputStream())
        val album = ByteArrayOutputStream()
        // The Intent PictureLauncher builds for the preview of a redraw page.
        val intent = Intent(app, PictureActivity::class.java).putExtra("url", image.path)
        val activity = Robolectric.buildActivity(PictureActivity::class.java, intent).setup().get()
        // The shadow records inserts and sends writes for registered URIs to the given streams.
        val resolver = shadowOf(activity.contentResolver)
        // The test resolver numbers the screen's first insert 1.
        resolver.registerOutputStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), album)
        activity.findViewById<View>(ModuleResources.ViewIds.preview_image).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ModuleResources.ViewIds.saveButton).performClick()
        // Polls like idleUntil for up to 10 s but asserts nothing itself. If nothing arrived, the
        // byte comparison below fails.
        val end = System.currentTimeMillis() + 10_000
        while (album.size() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // The album gets the file byte for byte, so the image is copied, not re-encoded.
        assertArrayEquals(image.readBytes(), album.toByteArray())
        // single() fails unless the save made exactly one insert.
        val values = resolver.insertStatements.single().contentValues
        assertEquals("redrawn.png", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        assertEquals("DCIM/Camera", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
    }
}
