/*
 * Adapts a plain lambda into a lifecycle Observer that forwards each value.
 */
package app.clip.glue

import androidx.lifecycle.Observer

class FunctionObserver<T>(val function: (T) -> Unit) : Observer<T> {
        override fun onChanged(value: T) {
            function(value)
        }
    }
