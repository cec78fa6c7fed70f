/*
 * Wraps a StateLiveData with a pending flag: each post sets it, and the first delivery clears it.
 * A value replayed to an observer after it re-subscribes therefore finds the flag cleared and is
 * dropped.
 */
package com.syvavan.libcore.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.basekotlinui.livedata.StateLiveData
import java.util.concurrent.atomic.AtomicBoolean

/** A StateLiveData whose each posted state reaches an observer once, not again after a re-subscribe. */
class SingleStateLiveData<T> {
    val liveData = StateLiveData<T>()
    private val pending = AtomicBoolean(false)

    fun observe(owner: LifecycleOwner, observer: Observer<in StateData<T>>) {
        // compareAndSet lets exactly one delivery through per post; any later delivery of the same
        // value is swallowed.
        liveData.observe(owner) { if (pending.compareAndSet(true, false)) observer.onChanged(it) }
    }

    fun postLoading() = post { liveData.postLoading() }
    fun postLoading(text: String) = post { liveData.postLoading(text) }
    fun postSuccess(data: T) = post { liveData.postSuccess(data) }
    fun postError(code: Int, error: String?) = post { liveData.postError(code, error) }

    private fun post(block: () -> Unit) {
        // The flag is set before posting, so the observer, which runs later on the main thread,
        // finds it set.
        pending.set(true)
        block()
    }
}
