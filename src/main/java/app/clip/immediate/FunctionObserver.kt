/*
 * Wraps a plain Kotlin lambda as a LiveData Observer that forwards each value to it.
 */
package app.clip.immediate

import androidx.lifecycle.Observer

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T> {

    override fun onChanged(t: T) {
        function(t)
    }
}
