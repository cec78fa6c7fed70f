package redraw

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.network.TestBackend
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, at most [timeoutMs]; the tests of every screen wait with it. */
fun idleUntil(timeoutMs: Long = 60_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue(done())
}

/**
 * Runs the main looper until the app's coroutine workers (Dispatchers.IO) have stayed idle for ten rounds in a row: a
 * screen's background loads and saves, and what their answers start on the main thread, have ended, as they have by
 * the time a person acts on what the screen shows.
 */
fun idleUntilSettled() {
    var quiet = 0
    idleUntil {
        val busy = Thread.getAllStackTraces().keys.any { it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE }
        quiet = if (busy) 0 else quiet + 1
        quiet >= 10
    }
}

/** A work of two pictures on the run's stand-in, whose user starts unpaid; the editor's load stores its draft. */
fun storedWork(): String {
    val backend = TestBackend.start().apply { revokePoints() }
    val taskId = backend.createWork(mapOf("generateType" to "1",
        "sentences" to """[{"text":"A fox wakes at dawn."},{"text":"It crosses the frozen river."}]"""))
    VideoEditingVModel().apply {
        channelInfo = ChannelInfo("token", taskId)
        var loaded = false
        loadLocalData.observeForever { loaded = it }
        loadWorkInfo(WeakReference(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()))
        idleUntil { loaded }
    }
    return taskId
}

/**
 * The tests' Room database is closed, so the next test's app starts without it. The screens' background saves end
 * first (a subtitle save waits 500 ms for further edits): a save still running would open it again, on this test's
 * app, for the next test.
 */
fun closeDraftDatabase() {
    Thread.sleep(600)
    idleUntilSettled()
    Executors.newSingleThreadExecutor().submit { CartoonDraftRepository.instance?.database?.close() }.get()
    CartoonDraftRepository.instance = null
}
