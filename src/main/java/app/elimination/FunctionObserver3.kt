/*
 * Adapts a lambda into a LiveData Observer of StateData; equality and hash follow the wrapped
 * function, so wrappers of one function instance compare equal.
 */
package app.elimination

import androidx.lifecycle.Observer
import com.cynevel.basekotlinui.livedata.StateData
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver3<T>(val function: (StateData<T>) -> Unit) : Observer<StateData<T>>, FunctionAdapter {
    override fun onChanged(t: StateData<T>) {
        function(t)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?) =
        if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
