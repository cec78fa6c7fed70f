package app.model

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

//按回调函数判断相等的 LiveData 观察者
class LiveDataObserverAdapter<T>(
    private val callback: (T) -> Unit
) : Observer<T>, FunctionAdapter {

    /**
     * Equality and hash follow the wrapped lambda, so two adapters around the same callback count
     * as one observer for LiveData.
     */
    override fun getFunctionDelegate(): Function<*> = callback

    override fun onChanged(t: T) {
        callback(t)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other is Observer<*> && other is FunctionAdapter -> functionDelegate == other.functionDelegate
            else -> false
        }
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
