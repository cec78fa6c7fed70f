/*
 * Calls the callback with true when resultRef holds a non-null string, and false otherwise.
 */
package app.jalledex.tasks

import kotlin.jvm.internal.Ref

/**
 * 通知结果任务
 */
internal class NotifyResultTask(
    private val callback: (Boolean) -> Unit,
    private val resultRef: Ref.ObjectRef<String?>,
) {

    fun run() {
        callback(resultRef.element != null)
    }
}
