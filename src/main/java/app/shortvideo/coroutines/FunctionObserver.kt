/*
 * Wraps a Kotlin function as a LiveData Observer. Its equality and hash come from the wrapped
 * function, so two wrappers around the same lambda count as the same observer.
 */
package app.shortvideo.coroutines

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(val function:(T)->Unit): Observer<T>, FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        // Only an object that is both an Observer and a FunctionAdapter can be equal to this one.
        if (other !is Observer<*> || other !is FunctionAdapter){
            return false
        }
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: T) {
        function(value)
    }
}
