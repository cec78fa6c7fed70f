/*
 * Wraps a lambda as a LiveData observer whose equality and hash come from the wrapped lambda.
 */
package app.elimination

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(val callback: (T?) -> Unit) : Observer<T?>,
    FunctionAdapter {
    override fun onChanged(t: T?) {
        callback.invoke(t)
    }

    override fun getFunctionDelegate(): Function<*> {
        return callback
    }

    override fun equals(other: Any?): Boolean {
        val isObj = other is Observer<*> && other is FunctionAdapter
        // Two wrappers around the same lambda instance compare equal, so a fresh wrapper can match
        // an observer that is already registered.
        return isObj && this.functionDelegate == (other as FunctionAdapter).functionDelegate
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
