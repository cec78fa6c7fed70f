/*
 * Both coroutine helpers run in viewModelScope and are cancelled when the model is cleared.
 * launchIO runs on IO and turns any failure into a StateLiveData error. launchOnlyResult starts on
 * the main dispatcher, sends loading-dialog events through defUI, and hands either the unwrapped
 * data or a ResponseThrowable to its callbacks. disException is the shared step that turns a
 * failed envelope into an exception, and every other throwable becomes a ResponseThrowable with
 * code "-1".
 */
package com.syvavan.libcore.mvvm.vm

import android.os.Message
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.syvavan.libcore.http.bean.BaseModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The view models' base: coroutines on the IO dispatcher whose failures reach a StateLiveData or the
 * screen's UI events, and the server envelope unwrapped into its data or a ResponseThrowable.
 */
open class BaseViewModel : ViewModel() {
    /**
     * Lazy, so the events are created only when a screen or a helper first reads them.
     */
    val defUI: UIChange by lazy { UIChange() }

    /** Runs block on the IO dispatcher; a failure is posted to liveData as an error. */
    fun launchIO(liveData: StateLiveData<*>? = null, block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(Dispatchers.IO) {
            try {
                block()
            } catch (e: Throwable) {
                val error = toResponseThrowable(e)
                // The string code becomes the int error code: "404" gives 404, while a code that
                // is not a number, such as "E12", gives -1.
                liveData?.postError(error.code.toIntOrNull() ?: -1, error.errMsg)
            }
        }

    /** Runs block on the IO dispatcher and answers the envelope's data; a failed envelope throws ResponseThrowable. */
    suspend fun <T> disException(block: suspend CoroutineScope.() -> BaseModel<T>): T =
        withContext(Dispatchers.IO) {
            val model = block()
            // A missing code or reason becomes "-1" or "", so the exception's fields are never
            // null.
            if (!model.isSuccess()) throw ResponseThrowable(model.code ?: "-1", model.reason ?: "")
            // data is passed on unchecked, so a success envelope without data yields null, typed
            // as T.
            @Suppress("UNCHECKED_CAST")
            model.data as T
        }

    /**
     * Requests an envelope and hands its data to success on the main thread, or the failure to
     * error; complete runs last either way. showDialog shows the loading dialog meanwhile.
     */
    fun <T> launchOnlyResult(
        block: suspend CoroutineScope.() -> BaseModel<T>,
        success: (T?) -> Unit,
        error: (ResponseThrowable) -> Unit = { defUI.toastEvent.postValue(it.errMsg) },
        complete: () -> Unit = {},
        showDialog: Boolean = true,
    ): Job = viewModelScope.launch {
        // This body runs on viewModelScope's main dispatcher, so the callbacks run on the main
        // thread; only block moves to IO inside disException.
        if (showDialog) defUI.showDialog.call()
        try {
            success(disException(block))
        } catch (e: Throwable) {
            error(toResponseThrowable(e))
        } finally {
            // In finally, so the dialog is dismissed and complete runs after success and after
            // failure alike.
            if (showDialog) defUI.dismissDialog.call()
            complete()
        }
    }

    /** The most memory this process may use, in bytes. */
    fun getMaxMemory(): Long = Runtime.getRuntime().maxMemory()

    /**
     * An existing ResponseThrowable passes through unchanged; anything else is wrapped with code
     * "-1", its message (or its toString when the message is null) and the original as cause.
     */
    private fun toResponseThrowable(e: Throwable): ResponseThrowable =
        e as? ResponseThrowable ?: ResponseThrowable("-1", e.message ?: e.toString(), e)

    /** One-shot UI events the screen observes. */
    inner class UIChange {
        val showDialog = UIEvent<String>()
        val dismissDialog = UIEvent<Void>()
        val toastEvent = UIEvent<String>()
        val msgEvent = UIEvent<Message>()
    }

    /** A LiveData whose call() posts an event without a value. */
    class UIEvent<T> : MutableLiveData<T>() {
        fun call() = postValue(null)
    }
}
