package app.util

import android.view.View

// 所有 View 共用同一个上次点击时间
var lastClickTime = 0L

/**
 * Shared timestamp: a click on any view blocks every view for debounceTime ms.
 */
fun View.setDebouncedClickListener(debounceTime: Long, action: (View) -> Unit) {
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        if (lastClickTime == 0L || (currentTime - lastClickTime >= debounceTime)) {
            lastClickTime = currentTime
            action(it)
        }
    }
}

/** The same debounced click, in the argument order the callers use. */
object ClickDebouncer {
    fun setDebouncedClickListener(debounceTime: Long, action: (View) -> Unit, view: View) =
        view.setDebouncedClickListener(debounceTime, action)
}
