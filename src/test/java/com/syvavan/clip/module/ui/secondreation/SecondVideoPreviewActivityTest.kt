/*
 * Prepares a 4 s clip in the NvsSteamManager singleton and opens the full-screen preview over that
 * timeline. It checks that the preview keeps the duration, plays and pauses through its two
 * buttons, and seeks when the seek bar is dragged.
 */
package com.syvavan.clip.module.ui.secondreation

import android.content.Intent
import android.os.Looper
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.host.TestMedia
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The full-screen preview, started as EliminationFragment's full-screen button starts it, over the editor's timeline. */
@RunWith(RobolectricTestRunner::class)
class SecondVideoPreviewActivityTest {

    @Test
    fun previewPlaysPausesAndSeeksTheEditorsTimeline() {
        val app = RuntimeEnvironment.getApplication()
        val manager = NvsSteamManager.getInstance()
        // Destroying before create resets whatever an earlier test left in the shared engine.
        manager.destroy()
        manager.create(app, 320, 240)
        manager.appendVideoClip(TestMedia.video(File(app.cacheDir, "media/preview.mp4"), 4.0).path, 0, 0, false)
        manager.prepare()
        // The duration is read before the activity opens, so the check after setup shows that
        // opening the preview leaves the timeline's length unchanged.
        val duration = manager.duration

        val activity = Robolectric.buildActivity(SecondVideoPreviewActivity::class.java,
            Intent(app, SecondVideoPreviewActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val binding = activity.viewBinding
        assertEquals(duration, manager.duration)

        // imageViewPlay starts playback and ivPlay pauses it; both act on the shared manager.
        binding.imageViewPlay.performClick()
        assertTrue(manager.isPlaying)
        binding.ivPlay.performClick()
        assertFalse(manager.isPlaying)

        // The listener is called in the order a drag produces: start tracking, progress change,
        // stop tracking.
        val seek = shadowOf(binding.seekbar).onSeekBarChangeListener
        seek.onStartTrackingTouch(binding.seekbar)
        binding.seekbar.progress = 500
        seek.onStopTrackingTouch(binding.seekbar)
        // The assertion expects progress 500 to mean half the timeline. The duration is in µs and
        // the timestamp in ms, so a 4 s clip gives 4_000_000 / 2 / 1000 = 2000.
        assertEquals(duration / 2 / 1000, manager.getTimestamp())
        manager.destroy()
    }
}
