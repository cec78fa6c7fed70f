/*
 * Wraps a lambda as a lifecycle Observer, forwarding each value. Equality and hashing use the
 * lambda, so wrappers of the same lambda instance match.
 */
package app.clip.glue

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * 方便使用lambda回调
 */
class LambdaObserver(val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(t: Any?) {
        function(t)
    }

    override fun getFunctionDelegate(): Function<*> = function

    // 以包装的lambda判断相等
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
