package com.syvavan.libcore.manager.message

import android.os.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageManagerTest {
    /** Answers 1001 (the emoji search) with its result, hears 1004 (refresh the work list) without a reply. */
    private val heard = mutableListOf<Int>()
    private val plugin = object : IMessageListener {
        override fun onMessage(message: Message): Message? {
            heard.add(message.what)
            if (message.what != 1001) return null
            return message.apply { obj = "emoji for ${(obj as Map<*, *>)["keyword"]}" }
        }
    }
    private val silent = object : IMessageListener {
        override fun onMessage(message: Message): Message? = null
    }

    @Test
    fun aRequestReachesTheListenersAndTheFirstReplyComesBack() {
        val manager = MessageManager.getInstance()
        manager.registerListener(silent)
        manager.registerListener(plugin)
        manager.registerListener(plugin)
        val reply = manager.sendMessage(Message.obtain().apply { what = 1001; obj = mapOf("keyword" to "cat") })
        assertEquals("emoji for cat", reply?.obj)
        assertNull(manager.sendMessage(Message.obtain().apply { what = 1004 }))
        assertEquals(listOf(1001, 1004), heard)
    }
}
