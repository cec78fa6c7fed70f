/*
 * Checks that a draft saved by one VideoTranslationViewModel is found again by a second one when
 * createVideo is called with the same task id. The first model saves a draft parsed from JSON, and
 * the test pumps the main looper until the save result arrives. The second model has videoLiveData
 * observed before createVideo is called, and the test pumps again until a successful result
 * carries a draft. Each wait gives up after ten seconds, so a missing result shows up as a failed
 * assertion rather than a hang.
 */
package com.syvavan.clip.module.module.videotranslation

import android.os.Looper
import app.network.TestBackend
import com.google.gson.Gson
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.host.TestMedia
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The translation screen's draft functions (app.editing): the current draft is saved, and createVideo finds it again. */
@RunWith(RobolectricTestRunner::class)
class VideoTranslationDraftTest {

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    @Test
    fun aSavedDraftIsReusedByCreateVideo() {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        val video = TestMedia.video(File(app.cacheDir, "media/translate.mp4"), 2.0).path
        val vm = VideoTranslationViewModel()
        // The taskId tr-1 written here is the key that the second model's createVideo call below
        // looks the draft up by.
        vm.currentCartoonDraft = Gson().fromJson("""{"taskId":"tr-1","title":"Dub","audioPath":"","localVideoPath":"$video"}""", CartoonDraft::class.java)
        var saved = false
        vm.saveVideoData().observeForever { saved = it.isSuccess }
        idleUntil { saved }
        assertEquals(true, saved)

        val again = VideoTranslationViewModel()
        var found: CartoonDraft? = null
        again.videoLiveData.observeForever { if (it.isSuccess) found = it.data }
        again.createVideo("tr-1", video, null, "https://example.invalid/sub.srt")
        idleUntil { found != null }
        assertEquals("Dub", found?.title)
        assertEquals(video, found?.localVideoPath)
    }
}
