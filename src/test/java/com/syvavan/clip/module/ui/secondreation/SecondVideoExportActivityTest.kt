/*
 * Builds a one-clip timeline in the NvsSteamManager singleton, opens the export screen over it and
 * waits for the export to finish. It then checks the written MP4, the share intent, and that the
 * file is deleted once the screen is destroyed. The singleton is destroyed before create so that
 * nothing from an earlier test carries over, and it is destroyed again at the end.
 */
package com.syvavan.clip.module.ui.secondreation

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import app.util.lastClickTime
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

/** The export, started as the second-creation editors' export tab starts it, over the editor's timeline. */
@RunWith(RobolectricTestRunner::class)
class SecondVideoExportActivityTest {

    /**
     * Polls for up to 10 s, running the main looper's queued work and sleeping 20 ms between
     * checks, because export progress arrives from other threads. On timeout it returns quietly,
     * and the assertion after it reports the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun exportWritesAnMp4SharesItAndRemovesItOnLeaving() {
        val app = RuntimeEnvironment.getApplication()
        val manager = NvsSteamManager.getInstance()
        manager.destroy()
        manager.create(app, 320, 240)
        manager.appendVideoClip(TestMedia.video(File(app.cacheDir, "media/export.mp4"), 2.0).path, 0, 0, false)

        val controller = Robolectric.buildActivity(SecondVideoExportActivity::class.java,
            Intent(app, SecondVideoExportActivity::class.java)).setup()
        val activity = controller.get()
        idleUntil { activity.viewBinding.layoutComplete.visibility == View.VISIBLE }

        assertEquals("导出成功", activity.viewBinding.tvProgress.text.toString())
        val mp4 = File(activity.filePath!!)
        // The export is written to the app's external files dir under clip/videos.
        assertEquals(File(app.getExternalFilesDir("clip"), "videos"), mp4.parentFile)
        assertTrue(mp4.name.endsWith(".mp4") && mp4.length() > 0)

        // FileProvider keeps each authority's roots statically: those of an earlier test's files dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // lastClickTime is zeroed before each click so that two clicks in quick succession are not
        // measured against each other.
        lastClickTime = 0L
        activity.viewBinding.tvShare.performClick()
        // The screen starts a chooser, and the send intent travels in its EXTRA_INTENT, as
        // Intent.createChooser builds it.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("video/mp4", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The video is shared as a content Uri under the module's FileProvider authority.
        assertEquals("com.syvavan.clip.module.fileprovider", uri.authority)

        lastClickTime = 0L
        activity.viewBinding.tvComplete.performClick()
        assertTrue(activity.isFinishing)
        // destroy() runs onDestroy, which removes the file. The removal is awaited because it may
        // not finish synchronously.
        controller.destroy()
        idleUntil { !mp4.exists() }
        assertFalse(mp4.exists())
        // Destroying the singleton again leaves no timeline for the next test.
        manager.destroy()
    }
}
