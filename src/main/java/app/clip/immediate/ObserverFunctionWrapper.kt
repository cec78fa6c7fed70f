/*
 * Adapts a plain Kotlin function into a LiveData Observer that forwards each value.
 */
package app.clip.immediate

import androidx.lifecycle.Observer

class ObserverFunctionWrapper<T>(val function: (T) -> Unit) : Observer<T> {
    override fun onChanged(data: T) {
        function(data)
    }
}
