/*
 * Observer of StateData values of any type that forwards each one to the wrapped function; it
 * equals any Observer whose function delegate is that same function, and hashes like the function.
 */
package app.audio

import androidx.lifecycle.Observer
import com.cynevel.basekotlinui.livedata.StateData
import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionHolder(private val function: (StateData<*>) -> Unit) : Observer<StateData<*>>, FunctionAdapter {
    override fun onChanged(t: StateData<*>) {
        function.invoke(t)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

}
