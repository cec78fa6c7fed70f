/*
 * Runs Robolectric tests of uploads, log reporting and downloads against TestBackend, a server
 * started before each test. OkHttp fetches the results back for comparison. OssUploader must
 * return domain/objectName and serve the same bytes. It must also raise a ServiceException with
 * status 403 for a changed object name. LogUploader must zip and report a new log once, and
 * DownloadTaskManager must fail with 404 and leave no file. Each call runs inside a 20-second
 * withTimeout, so a hang fails the test.
 */
package app.filetransfer

import app.network.NetRequest
import app.network.TestBackend
import com.alibaba.sdk.android.oss.ServiceException
import com.cynevel.lib.Global
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class TransferTest {
    private val client = OkHttpClient()

    @Before
    fun start() {
        TestBackend.start()
    }

    /**
     * Runs the call on the test thread and does not check the status, so any response body comes
     * back as bytes.
     */
    private fun get(url: String): ByteArray = client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    @Test
    fun anUploadedFileIsServedAtTheUrlTheUploaderReports() = runBlocking {
        // 3000 bytes counting up with wraparound: toByte turns 256 into 0 and 300 into 44.
        val file = File(Global.getExternalCacheDir(), "mask.png").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        // data!! fails the test at once if the backend gives no token.
        val token = NetRequest.service.fetchUploadToken(1, "png").data!!

        val url = withTimeout(20_000) { OssUploader.upload(token, file.path) }

        assertEquals(token.domain + "/" + token.objectName, url)
        assertArrayEquals(file.readBytes(), get(url))
    }

    @Test
    fun anUploadTheServerRefusesFailsTheCaller() = runBlocking {
        val file = File(Global.getExternalCacheDir(), "mask.png").apply { writeText("mask") }
        val token = NetRequest.service.fetchUploadToken(1, "png").data!!
        // Changing the object name after the token is issued makes the backend refuse the upload
        // with 403.
        token.objectName = "elsewhere/" + token.objectName
        try {
            withTimeout(20_000) { OssUploader.upload(token, file.path) }
            // fail throws AssertionError, which the catch below does not take, so an upload that
            // succeeds fails the test.
            fail("a refused upload passed")
        } catch (e: ServiceException) {
            // Comparing with true means a null message also fails the test.
            assertEquals(true, e.message?.startsWith("HTTP 403"))
        }
    }

    @Test
    fun newLogFilesAreZippedUploadedAndReportedOnce() = runBlocking {
        // BaseApp's start launched a log upload of its own (debug off, so it ends at once): let it
        // end before debug is switched on, or it would upload the new file too
        Thread.sleep(500)
        // start is called again here for the backend it returns.
        val backend = TestBackend.start()
        // Reports made before this point are counted and skipped, so only this test's upload is
        // checked.
        val reported = backend.reportedLogs().size
        File(Global.getExternalCacheDir(), "log").mkdirs()
        File(Global.getExternalCacheDir(), "log/2024-05-01.log").writeText("I/Editor: opened\n")

        withTimeout(20_000) { LogUploader.uploadLogsAndCrashes() }
        val logs = backend.reportedLogs().drop(reported)
        assertEquals(1, logs.size)
        // Reads each zip entry as name=contents from the reported URL.
        val entries = ZipInputStream(get(logs[0]).inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.map { it.name + "=" + zip.readBytes().decodeToString() }.toList()
        }
        // The zip holds just the one log, stored under its bare file name.
        assertEquals(listOf("2024-05-01.log=I/Editor: opened\n"), entries)

        // A second run finds no new file, so the report count stays at 1.
        withTimeout(20_000) { LogUploader.uploadLogsAndCrashes() }
        assertEquals(1, backend.reportedLogs().size - reported)
    }

    @Test
    fun aDownloadTheServerDoesNotHaveFailsTheCaller() = runBlocking {
        val file = File(Global.getExternalCacheDir(), "resource/missing.png")
        try {
            withTimeout(20_000) {
                // A URL under baseUrl that the backend does not serve.
                DownloadTaskManager.download(arrayListOf(NetRequest.baseUrl + "files/none.png"), arrayListOf(file.path)) {}
            }
            fail("a missing file downloaded")
        } catch (e: IOException) {
            assertEquals(true, e.message?.startsWith("HTTP 404"))
        }
        // No file, not even a partial one, is left at the target path.
        assertFalse(file.exists())
    }
}
