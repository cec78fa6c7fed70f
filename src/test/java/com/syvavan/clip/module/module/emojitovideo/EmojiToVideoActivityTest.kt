package com.syvavan.clip.module.module.emojitovideo

import android.content.Intent
import app.network.TestBackend
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import redraw.idleUntil
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class EmojiToVideoActivityTest {
    private val story = """[{"text":"Good morning!"},{"text":"Coffee first."},{"text":"Then the world."}]"""

    /** The screen as VideoEditPlugin's "EmojiTweets" starts it, on an emoji work (generateType 8) the stand-in holds. */
    private fun openScreen(): EmojiToVideoActivity {
        val taskId = TestBackend.start().createWork(mapOf("generateType" to "8", "sentences" to story))
        val intent = Intent(RuntimeEnvironment.getApplication(), EmojiToVideoActivity::class.java)
            .putExtra("channel_info_key", ChannelInfo("token", taskId))
        val act = Robolectric.buildActivity(EmojiToVideoActivity::class.java, intent).setup().get()
        idleUntil(30_000) { act.clipEditor?.imgAdapter?.clipList?.isNotEmpty() == true }
        return act
    }

    @After
    fun closeDatabase() {
        Executors.newSingleThreadExecutor().submit { CartoonDraftRepository.instance?.database?.close() }.get()
        CartoonDraftRepository.instance = null
    }

    @Test
    fun theWorkOpensWithASentenceAndItsImagePerClip() {
        val act = openScreen()
        val clips = act.clipEditor!!.imgAdapter!!.clipList
        assertEquals(3, clips.size)
        assertEquals(3, NvsSteamManager.getInstance().timeline!!.getVideoTrackByIndex(0)!!.clipCount)
        assertEquals(listOf("Good morning!", "Coffee first.", "Then the world."), act.clipEditor!!.strtAdapter!!.getItems().map { it.srt.text })
    }
}
