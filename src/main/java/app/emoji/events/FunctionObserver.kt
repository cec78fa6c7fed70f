/*
 * Adapts a Kotlin function to a LiveData Observer, passing each emitted value straight to it.
 */
package app.emoji.events

import androidx.lifecycle.Observer

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) {
        function.invoke(t)
    }
}
