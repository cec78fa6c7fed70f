/*
 * Exercises the clip-trim screen on Robolectric in its two entry modes. Given a video path, it
 * shows the cut length, toggles playback and, after the left handle is dragged, returns the
 * trimmed span. Given no path, it starts the picker and fills its labels from the picked video.
 * Each case builds the activity from intent extras with setup(), acts through clicks and synthetic
 * touch events, and idles the main looper so that posted work, such as setting the result and
 * finishing, has run before the asserts. trimFirstSecond and touch both send a down, move and up
 * sequence to the left handle, sized from the thumbnail view's pixels-per-microsecond scale.
 */
package com.syvavan.clip.module.ui.secondreation

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.manager.VideoPickerActivity
import app.filetransfer.MediaPicker
import com.syvavan.host.TestMedia
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Drags the trim screen's left handle one second on, as a person does. */
fun CutOutVideoActivity.trimFirstSecond() {
    val handle = viewBinding.ivThumbnail.findViewById<View>(ModuleResources.ViewIds.leftHandle)
    // One second is 1_000_000 µs, so the product is that second's width in pixels, rounded to a
    // whole pixel. At 0.0001 px/µs it is 100 px, and one pixel then stands for 10 ms.
    val x = Math.round(viewBinding.ivThumbnail.pixelPerMicrosecond * 1_000_000).toFloat()
    val now = SystemClock.uptimeMillis()
    // The handle is pressed at x 0 and released one second's width to the right. The x values are
    // in the handle's own coordinates because the events go straight to its dispatchTouchEvent.
    for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to x, MotionEvent.ACTION_UP to x)) {
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at, 10f, 0))
    }
}

@RunWith(RobolectricTestRunner::class)
class CutOutVideoActivityTest {

    private fun touch(view: View, action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10f, 0))
    }

    /** The editor's replace-clip path: videoPath and a 3 s cutTime; the left handle is dragged about 1 s on. */
    @Test
    fun trimmedSpanIsHandedBack() {
        val app = RuntimeEnvironment.getApplication()
        // The video is 6 s long, longer than the 3 s cutTime passed below.
        val video = TestMedia.video(File(app.cacheDir, "media/cut.mp4"), 6.0)
        val intent = Intent(app, CutOutVideoActivity::class.java)
            .putExtra("videoPath", video.path).putExtra("cutTime", 3000L)
        val activity = Robolectric.buildActivity(CutOutVideoActivity::class.java, intent).setup().get()
        val binding = activity.viewBinding
        // Before any drag the selected length comes from cutTime: 3000 ms is shown as 3s.
        assertEquals("已选时长：3s", binding.tvSelectedDuration.text.toString())

        // The first click on the player frame starts playback and hides the play icon. The second
        // click pauses and shows the icon again, so the player is stopped for the drag.
        binding.flVideoPlayer.performClick()
        assertTrue(activity.steamManager.isPlaying)
        assertEquals(View.GONE, binding.imageViewPlay.visibility)
        binding.flVideoPlayer.performClick()
        assertEquals(View.VISIBLE, binding.imageViewPlay.visibility)

        val handle = binding.ivThumbnail.findViewById<View>(ModuleResources.ViewIds.leftHandle)
        val oneSecond = Math.round(binding.ivThumbnail.pixelPerMicrosecond * 1_000_000).toFloat()
        touch(handle, MotionEvent.ACTION_DOWN, 0f)
        touch(handle, MotionEvent.ACTION_MOVE, oneSecond)
        touch(handle, MotionEvent.ACTION_UP, oneSecond)
        binding.btnConfirm.performClick()
        // Idling runs what the confirm click posted, so the result is set and finish has been
        // called before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        // 1002 is the result code this screen returns with the trimmed clip.
        assertEquals(1002, shadowOf(activity).resultCode)
        val data = shadowOf(activity).resultIntent.getParcelableExtra<VideoData>("videoData")!!
        assertEquals(video.path, data.path)
        // The 50 ms tolerance covers the pixel rounding of oneSecond, plus any rounding when the
        // view turns pixels back into time.
        assertEquals(1000.0, data.trimIn.toDouble(), 50.0)
        // Only the start moves: trimOut keeps the 3000 ms end, so duration comes out at about 2000
        // ms.
        assertEquals(3000L, data.trimOut)
        assertEquals(data.trimOut - data.trimIn, data.duration)
    }

    /** Without a videoPath (EliminationFragment's thumbnail click) the video is picked through MediaPicker. */
    @Test
    fun withoutAPathTheVideoIsPicked() {
        val app = RuntimeEnvironment.getApplication()
        // The media permissions are granted before setup so that the screen's create and resume
        // already see them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO)
        val intent = Intent(app, CutOutVideoActivity::class.java)
            .putExtra("index", 0).putExtra("cutTime", 2000L).putExtra("textRewrite", "line")
        val activity = Robolectric.buildActivity(CutOutVideoActivity::class.java, intent).setup().get()
        // Idling runs the work posted during setup before the next started activity is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(VideoPickerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The picker's callback is invoked directly with a file Uri of a silent 4 s video, in
        // place of a choice made in the picker.
        MediaPicker.videoCallback!!(Uri.fromFile(TestMedia.video(File(app.cacheDir, "media/picked.mp4"), 4.0, withAudio = false)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("被替换片段台词：line", activity.viewBinding.tvInstructions.text.toString())
        assertEquals("总时长：4s", activity.viewBinding.tvTotalDuration.text.toString())
        // The total length comes from the picked file (4s) and the selected length from cutTime
        // (2000 ms as 2s). The instruction line carries textRewrite.
        assertEquals("已选时长：2s", activity.viewBinding.tvSelectedDuration.text.toString())
    }
}
