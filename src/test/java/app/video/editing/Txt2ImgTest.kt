/*
 * Creates a picture task on the shared test backend and polls it while its status is 0, up to 10
 * reads. It then downloads the task's image with DownloadTaskManager and checks that the file
 * starts with the PNG signature and that progress was reported once, as "100".
 */
package app.video.editing

import app.filetransfer.DownloadTaskManager
import app.network.TestBackend
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class Txt2ImgTest {
    @Test
    fun aPictureTaskPolledUntilDoneGivesAnImageThatDownloads() = runBlocking {
        TestBackend.start()
        val taskId = FetchMapCoroutine(hashMapOf("prompt" to "a red boat at dusk", "ratioId" to "2"))().data!!.taskId

        var task = FetchStringCoroutine(taskId)().data!!.task!!
        var polls = 1
        // polls counts the first read too, so there are at most 10 requests. A status still 0 at
        // the cap fails the assert below.
        while (task.status == 0 && polls < 10) {
            task = FetchStringCoroutine(taskId)().data!!.task!!
            polls++
        }
        assertEquals(1, task.status)

        val file = File(RuntimeEnvironment.getApplication().cacheDir, "resource/boat.png")
        val progress = mutableListOf<String>()
        // withTimeout ends the test after 20 seconds if the download never returns.
        withTimeout(20_000) {
            DownloadTaskManager.download(arrayListOf(task.imageUrl!!), arrayListOf(file.path)) { progress += it }
        }
        // The first four bytes are compared with the start of the PNG signature: 0x89, then the
        // letters P, N and G.
        assertTrue(file.readBytes().take(4) == listOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()))
        assertEquals(listOf("100"), progress)
    }
}
