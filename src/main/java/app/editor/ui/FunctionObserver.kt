/*
 * Wraps a function as a LiveData Observer whose equals and hashCode come from the wrapped
 * function, so two wrappers around the same function instance count as the same observer.
 */
package app.editor.ui

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(private val function: Function1<T, Unit>):Observer<T>,FunctionAdapter{
    override fun equals(other: Any?): Boolean {
        return if(other is Observer<*> && other is FunctionAdapter){
            functionDelegate == other.functionDelegate
        }
        else{
            false
        }
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(t: T) {
        function.invoke(t)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

}
