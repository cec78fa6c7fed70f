/*
 * Works the same as ObserverFunctionAdapter: a function-backed Observer<Any?> whose equality and
 * hash follow the wrapped function.
 */
package app.landalix

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionWrapper(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Values arrive untyped as Any?, so the function must cast them itself.
     */
    override fun onChanged(t: Any?) {
        function.invoke(t)
    }
}
