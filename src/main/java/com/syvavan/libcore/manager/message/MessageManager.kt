/*
 * Keeps one process-wide list of listeners. sendMessage calls them on the caller's thread in the
 * order they registered, stops at the first non-null reply, and returns null if none replies.
 */
package com.syvavan.libcore.manager.message

import android.os.Message
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Carries messages between the screens and the plug-in: a message sent here reaches the registered
 * listeners in turn, and the first reply comes back to the sender.
 */
class MessageManager private constructor() {
    /**
     * Copy-on-write, so a listener may register or unregister during a dispatch while the running
     * loop keeps iterating its old snapshot.
     */
    private val listeners = CopyOnWriteArrayList<IMessageListener>()

    fun registerListener(listener: IMessageListener) {
        // A duplicate registration is ignored, so each listener is asked at most once per message.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregisterListener(listener: IMessageListener) {
        listeners.remove(listener)
    }

    fun sendMessage(message: Message): Message? {
        for (listener in listeners) {
            listener.onMessage(message)?.let { return it }
        }
        return null
    }

    companion object {
        private val instance = MessageManager()

        @JvmStatic
        fun getInstance(): MessageManager = instance
    }
}
