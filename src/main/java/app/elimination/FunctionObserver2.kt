/*
 * Wraps a lambda as a LiveData Observer whose equals and hashCode follow the wrapped function. Two
 * wrappers of the same function therefore count as one observer when LiveData compares them.
 */
package app.elimination

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * lambda 包装的 [Observer] 实现，用于在 Fragment/Activity 中通过 LiveData.observe 监听数据变化。
 */
class FunctionObserver2(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(data: Any?) {
        this.function.invoke(data)
    }

    override fun getFunctionDelegate(): Function<*> {
        return this.function
    }

    override fun equals(o: Any?): Boolean {
        if (o is Observer<*> && o is FunctionAdapter) {
            return getFunctionDelegate() == o.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

}
