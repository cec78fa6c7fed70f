package app.clip.immediate

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * 函数观察者适配器
 * 使用提供的回调函数实现 [Observer] 接口。
 *
 * @param callback 当观察到数据变化时调用的回调函数
 */
class FunctionObserverAdapter(
    val callback: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = callback

    // 两个适配器包装同一个回调函数时视为相等
    override fun equals(other: Any?): Boolean =
        if (other is Observer<*> && other is FunctionAdapter) getFunctionDelegate() == other.getFunctionDelegate() else false

    /**
     * Hashes the wrapped callback to agree with equals, so adapters wrapping the same callback
     * match in sets and maps.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    /**
     * 数据变化回调方法
     * 将数据变化事件通过 [callback] 回调出去。
     *
     * @param t 可空的数据对象，可能为 null
     */
    override fun onChanged(t: Any?) {
        callback(t)
    }
}
