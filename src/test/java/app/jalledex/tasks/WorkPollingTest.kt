/*
 * Submits a two-sentence rewrite job to the shared test backend, then reads the work info again
 * while its status is 5. It checks both the sequence of statuses seen and that only the voiceover
 * sentence came back with a rewrite.
 */
package app.jalledex.tasks

import app.network.TestBackend
import com.syvavan.clip.module.bean.httpbean.Txt2ImgResp
import com.syvavan.libcore.http.bean.BaseModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkPollingTest {
    @Test
    fun aRewritePolledThroughTheWorkInfoEndsRewritten() = runBlocking {
        // Grants 10 points first, because the shared backend keeps its point state across tests
        // and NetRequestTest revokes it before each of its own tests.
        TestBackend.start().grantPoints(10)
        val contentList = """[{"speakId":"0","text":"The storm broke, the boats came home.","start_time":0,"end_time":2500,"isVoiceover":true},
            {"speakId":"1","text":"Is everyone safe?","start_time":2500,"end_time":4000,"isVoiceover":false}]"""
        @Suppress("UNCHECKED_CAST")
        val submitted = QueryMapRequestJob(hashMapOf("contentList" to contentList)).onWork() as BaseModel<Txt2ImgResp>

        val statuses = mutableListOf<Int>()
        var info = QueryTaskBlock(submitted.data!!.taskId)().data!!.info
        statuses += info.status
        // The cap of 10 reads stops the loop if the status never leaves 5. A backend answering 5
        // then 6 leaves the list as [5, 6], and any other sequence fails the first assertion.
        while (info.status == 5 && statuses.size < 10) {
            info = QueryTaskBlock(submitted.data!!.taskId)().data!!.info
            statuses += info.status
        }
        assertEquals(listOf(5, 6), statuses)
        // Only the first sentence, the one with isVoiceover true, gets a textRewrite; the second
        // keeps null.
        assertEquals(listOf("the boats came home, The storm broke.", null), info.sentences.map { it.textRewrite })
    }
}
