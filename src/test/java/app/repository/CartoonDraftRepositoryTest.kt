/*
 * Checks that a draft written through CartoonDraftRepository survives closing and reopening the
 * database, is found again by its task id, and is gone after deletion.
 */
package app.repository

import app.subtitle.entity.CartoonDraftWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class CartoonDraftRepositoryTest {
    /** Room refuses queries on the main thread, as the app's callers know. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit<T> { block() }.get()

    @Test
    fun aSavedDraftIsFoundByItsTaskIdAfterReopeningAndADeleteRemovesIt() {
        // the singleton outlives each test's application; an earlier test's one holds a deleted database
        CartoonDraftRepository.instance = null
        val id = io { CartoonDraftRepository.getInstance().insertDraft(CartoonDraftWrapper("t1", 2, "{}", 1, 2, null, "task-1", "")) }
        // Closing the database and clearing the singleton makes the next getInstance() open it
        // again, so the lookup must read from storage.
        io { CartoonDraftRepository.getInstance().database.close() }
        CartoonDraftRepository.instance = null
        val found = io { CartoonDraftRepository.getInstance().findByTaskId("task-1") }!!
        // The value insertDraft returned is expected back in syncedAt.
        assertEquals(id, found.syncedAt)
        assertEquals("{}", found.draft)
        io { CartoonDraftRepository.getInstance().deleteDraft(found) }
        // After the delete, the same lookup returns null.
        assertNull(io { CartoonDraftRepository.getInstance().findByTaskId("task-1") })
    }
}
