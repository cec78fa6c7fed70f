/*
 * Exercises the network layer against the shared test backend: creating a work and reading it
 * back, a failed response envelope turning into ResponseThrowable, and the point check before and
 * after points are granted. A separate MockWebServer checks the header added by ApiTokenCallback
 * and the sign-in call on code 9999. The @Before step revokes points so every test starts from the
 * same account state, and only the tests that need points grant them.
 */
package app.network

import app.shortvideo.coroutines.fetchWithParams
import app.video.editing.FetchByPathLambda
import app.video.editing.ParamsRequest
import com.syvavan.clip.module.bean.httpbean.CheckPointResp
import com.syvavan.libcore.http.ApiTokenCallback
import com.syvavan.libcore.http.NetServiceCreator
import com.syvavan.libcore.http.bean.BaseModel
import com.syvavan.libcore.mvvm.vm.BaseViewModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetRequestTest {
    @Before
    fun start() {
        TestBackend.start().revokePoints() // (each test starts as a user who has paid nothing)
    }

    @Test
    fun aCreatedWorkIsReadBackWithItsSentences() = runBlocking {
        TestBackend.start().grantPoints(10) // (creating a work is refused to a user without points)
        val sentences = """[{"speakId":"1","text":"We leave at dawn.","start_time":0,"end_time":1800,"isVoiceover":false,"index":0},
            {"speakId":"2","text":"Then wake me early.","start_time":1800,"end_time":3500,"isVoiceover":false,"index":1}]"""
        val created = fetchWithParams(sentences, "", "5")
        assertTrue(created.isSuccess())

        // The work is read back by the task id from the creation response, so a wrong id or a
        // changed sentence order fails the asserts below.
        val info = FetchByPathLambda(created.data!!.taskId)().data!!.info
        assertEquals(created.data!!.taskId, info.taskId)
        assertEquals(listOf("We leave at dawn.", "Then wake me early."), info.sentences.map { it.text })
        // The JSON sends 1800 and 3500 as integers, but end_time is parsed as a Double, so 1800.0
        // and 3500.0 are expected.
        assertEquals(listOf(1800.0, 3500.0), info.sentences.map { it.end_time })
    }

    @Test
    fun anEnvelopeThatIsNotSuccessReachesTheCallerAsResponseThrowable() = runBlocking {
        try {
            // disException must throw for an envelope that is not a success; if it returns
            // normally, fail() reports that the envelope got through.
            BaseViewModel().disException { FetchByPathLambda("no-such-work")() }
            fail("a failed envelope passed")
        } catch (e: ResponseThrowable) {
            // The code is compared as the string "404", and the message must name the unknown id.
            assertEquals("404", e.code)
            assertTrue(e.errMsg, e.errMsg.contains("no-such-work"))
        }
    }

    @Test
    fun thePointCheckAnswersUnpaidUntilPointsAreGranted() = runBlocking {
        @Suppress("UNCHECKED_CAST")
        val check = suspend { ParamsRequest(hashMapOf("point" to "10", "type" to "13"))() as BaseModel<CheckPointResp> }
        val unpaid = check()
        // Points were revoked in @Before, so the first answer must refuse generation, with
        // canGenType 1.
        assertFalse(unpaid.data!!.canGen)
        assertEquals(1, unpaid.data!!.canGenType)

        // start() returns the same lazily started server, so points granted here change what the
        // next check sees.
        TestBackend.start().grantPoints(10)
        assertTrue(check().data!!.canGen)
    }

    @Test
    fun requestsCarryTheCallbackHeadersAndCode9999AsksForSignIn() = runBlocking {
        var signIns = 0
        val callback = object : ApiTokenCallback {
            override fun toLogin() {
                signIns++
            }

            // Every request passes through addHead, which here sets the authorization header to
            // token-1.
            override fun addHead(original: Request) = original.newBuilder().header("authorization", "token-1").build()
        }
        val server = MockWebServer()
        // One queued answer with code 9999 serves the single request the test makes.
        server.enqueue(MockResponse().setBody("""{"code":"9999","reason":"sign in","data":null}"""))
        server.start()
        try {
            // The client is built against the MockWebServer instead of the shared backend, so the
            // test can inspect the raw request.
            val api = NetServiceCreator.getRetrofit(server.url("/").toString(), ApiClientConfig(callback), emptyList())
                .create(ApiService::class.java)
            assertEquals("9999", api.fetchClipConfig().code)
            assertEquals("token-1", server.takeRequest().getHeader("authorization"))
            // Code 9999 must call toLogin exactly once, while the response still reaches the
            // caller with that code.
            assertEquals(1, signIns)
        } finally {
            // The finally block shuts the server down even when an assertion fails.
            server.shutdown()
        }
    }
}
