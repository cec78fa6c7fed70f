/*
 * Turns a function into a LiveData Observer that calls it with each new value.
 */
package app.emoji.events

import androidx.lifecycle.Observer

class FunctionObserver3<T>(private val function: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) {
        function.invoke(t)
    }
}
