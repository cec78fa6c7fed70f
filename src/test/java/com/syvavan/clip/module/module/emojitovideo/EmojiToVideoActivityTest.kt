package com.syvavan.clip.module.module.emojitovideo

import android.content.Intent
import app.network.TestBackend
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import android.os.Looper
import android.os.Message
import android.widget.EditText
import app.emoji.events.StickerSearchFragment
import com.google.gson.Gson
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.libcore.manager.message.IMessageListener
import com.syvavan.libcore.manager.message.MessageManager
import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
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
    private var taskId = ""
    private val story = """[{"text":"Good morning!"},{"text":"Coffee first."},{"text":"Then the world."}]"""

    /** The screen as VideoEditPlugin's "EmojiTweets" starts it, on an emoji work (generateType 8) the stand-in holds. */
    private fun openScreen(): EmojiToVideoActivity {
        taskId = TestBackend.start().createWork(mapOf("generateType" to "8", "sentences" to story))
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

    /** Taps the bottom menu's item of [key] (menu type 4: "15" background, "8" replace, ...). */
    private fun EmojiToVideoActivity.tapMenu(key: String) {
        val menu = clipEditor!!.binding!!.rvBottomMenu
        val adapter = menu.adapter as app.editing.callback.BottomMenuAdapter
        val index = adapter.data.indexOfFirst { (it as com.syvavan.clip.module.bean.BottomMenu).key == key }
        menu.scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idle()
        menu.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers message 1001 as VideoEditPlugin does with Flutter's getOriginInfoEmoji reply: the emojis, as JSON. */
    private fun flutterAnswers(vararg emojis: CardEmojiData) = MessageManager.getInstance().registerListener(object : IMessageListener {
        override fun onMessage(message: Message): Message? {
            if (message.what != 1001) return null
            return message.apply { obj = Gson().toJson(emojis) }
        }
    })

    private fun storedDraft(): CartoonDraft = Executors.newSingleThreadExecutor().submit<CartoonDraft> {
        Gson().fromJson(CartoonDraftRepository.getInstance().database.cacheDao().findByTaskId(taskId)!!.original, CartoonDraft::class.java)
    }.get()

    @Test
    fun aSearchedEmojiReplacesTheClipImageAndIsSavedInTheDraft() {
        val act = openScreen()
        val picture = "${TestBackend.start().url()}files/work/$taskId/2.png"
        flutterAnswers(CardEmojiData(id = "e1", url = picture))
        act.tapMenu("8")
        val search = act.supportFragmentManager.fragments.filterIsInstance<StickerSearchFragment>().single()
        search.binding!!.etSearchKeyword.setText("coffee")
        search.binding!!.ivSearch.performClick()
        idleUntil(30_000) { search.adapter!!.itemCount == 1 }
        search.binding!!.recyclerViewSticker.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // the preview screen, and its replace button's result 10002
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(EmojiPreviewActivity::class.java.name, started.intent.component!!.className)
        val preview = Robolectric.buildActivity(EmojiPreviewActivity::class.java, started.intent).setup().get()
        preview.findViewById<android.view.View>(R.id.btnReplace).performClick()
        assertEquals(10002, shadowOf(preview).resultCode)
        val before = act.clipEditor!!.imgAdapter!!.clipList[0].path
        shadowOf(act).receiveResult(started.intent, 10002, shadowOf(preview).resultIntent)
        idleUntil(30_000) { act.clipEditor!!.imgAdapter!!.clipList[0].path != before }
        val emojiFile = act.clipEditor!!.imgAdapter!!.clipList[0].path!!
        assertTrue(java.io.File(emojiFile).exists())
        assertEquals(emojiFile, NvsSteamManager.getInstance().timeline!!.getVideoTrackByIndex(0)!!.getClipByIndex(0)!!.filePath)
        // leaving asks to save ("保存")
        act.finish()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnConfirm).performClick()
        idleUntil(30_000) { act.isFinishing }
        assertEquals(emojiFile, storedDraft().imgList!![0].path)
        assertNotEquals(emojiFile, storedDraft().imgList!![1].path)
    }
}
