package com.syvavan.photoedit

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /** Starts the editor with the Intent VideoEditPlugin builds for "MakeCover". */
    private fun start(): PhotoEditorActivity {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val intent = Intent(app, PhotoEditorActivity::class.java)
        return Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get()
    }

    /** Opens a sheet with its bottom button, waits for its list and clicks the item at [position]. */
    private fun pick(activity: PhotoEditorActivity, button: View, position: Int, count: Int) {
        button.performClick()
        val list = activity.viewBinding.flBottomContent.findViewById<RecyclerView>(R.id.rvCovers)
        idleUntil { list.adapter!!.itemCount == count }
        assertEquals(count, list.adapter!!.itemCount)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 600)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        activity.viewBinding.flBottomContent.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    private fun PosterEditorView.shownBitmap(index: Int) =
        ((getChildAt(index) as? ImageView)?.drawable as? BitmapDrawable)?.bitmap

    @Test
    fun coverTemplateAndTextAreSavedAsThePosterImage() {
        val activity = start()
        val poster = activity.viewBinding.posterEditorView
        val album = ByteArrayOutputStream()
        shadowOf(activity.contentResolver).registerOutputStream(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), album
        )

        // cover.json: 3 backgrounds, 2 templates (each list after the upload and delete tiles)
        pick(activity, activity.viewBinding.llCover, 2, 5)
        idleUntil { poster.shownBitmap(0) != null }
        val cover = poster.shownBitmap(0)
        assertEquals(160, cover!!.width)
        pick(activity, activity.viewBinding.llTemplate, 3, 4)
        idleUntil { poster.shownBitmap(0) !== cover }
        assertTrue(poster.isTemplate())
        activity.viewBinding.llText.performClick()
        idleUntil { false }
        assertEquals("请输入文字", poster.getSelectText())

        activity.viewBinding.btnSave.performClick()
        idleUntil { album.size() > 0 && ShadowToast.getTextOfLatestToast() != null }

        val image = BitmapFactory.decodeByteArray(album.toByteArray(), 0, album.size())
        assertEquals(poster.width, image.width)
        assertEquals(poster.height, image.height)
        assertEquals("保存成功,请到相册查看", ShadowToast.getTextOfLatestToast())
    }
}
