/*
 * Adapts a single lambda to LiveData's Observer and forwards each change to it. Equality and
 * hashCode follow the wrapped function, so wrappers built separately around one function instance
 * count as the same observer.
 */
package app.clip.glue

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LambdaObserver3(@JvmField val function: (value: Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun equals(other: Any?): Boolean {
        // The check accepts any Observer that is also a FunctionAdapter, including the other
        // wrapper class around the same function.
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: Any?) {
        function(value)
    }
}
