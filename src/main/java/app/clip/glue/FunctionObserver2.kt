/*
 * Adapts a one-argument Kotlin function to a LiveData Observer. Equality and hash code come from
 * the wrapped function, so two wrappers around the same function compare equal wherever observers
 * are compared by equality.
 */
package app.clip.glue

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver2(
    private val function: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {
    override fun equals(other: Any?): Boolean {
        // Any other observer that also exposes a function delegate is compared by that delegate,
        // not by identity.
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }

}
