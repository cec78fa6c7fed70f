/*
 * Adapts a plain function into a LiveData Observer by forwarding each value to it.
 */
package app.editing2

import androidx.lifecycle.Observer

class FunctionObserver(private val onChangedFunc: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        onChangedFunc(value)
    }
}
