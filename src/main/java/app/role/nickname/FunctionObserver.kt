/*
 * Wraps a Kotlin lambda as a LiveData Observer and passes each change to it. Equality and hash
 * come from the wrapped function, so two wrappers around one lambda instance compare equal.
 */
package app.role.nickname

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(t: T) {
        function.invoke(t)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    // 以包装的函数判断是否相等
    override fun equals(other: Any?): Boolean {
        // Both interfaces are required, so only another function-backed observer can match.
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
