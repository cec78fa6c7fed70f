/*
 * Adapts a (T) -> Unit lambda to a LiveData Observer and forwards each value to it.
 */
package app.clip.immediate

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver2<T>(private val function: (T) -> Unit) :
    Observer<T>, FunctionAdapter {
    override fun onChanged(t: T) {
        function(t)
    }


    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Equal to any Observer that is also a FunctionAdapter wrapping the same function; hashCode
     * uses that function too.
     */
    override fun equals(obj: Any?): Boolean {
        return (obj is Observer<*>
                && obj is FunctionAdapter
                && this.functionDelegate == obj.functionDelegate)
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
