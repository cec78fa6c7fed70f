/*
 * Wraps a function as a LiveData Observer that forwards every value it receives.
 */
package app.emoji.events

import androidx.lifecycle.Observer

class FunctionObserver2<T>(private val function: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) {
        function.invoke(t)
    }
}
