/*
 * Returning null passes the message on to the next listener; returning a Message ends the
 * dispatch.
 */
package com.syvavan.libcore.manager.message

import android.os.Message

/** Hears the messages sent through MessageManager; a non-null answer is the reply to the sender. */
interface IMessageListener {
    fun onMessage(message: Message): Message?
}
