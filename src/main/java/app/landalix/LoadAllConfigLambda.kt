/*
 * Returns a suspend lambda, usable as a coroutine body, that calls this view model's
 * loadAllConfig.
 */
package app.landalix

import com.syvavan.clip.module.ui.deduplicationedit.DeduplicationEditViewModel
import kotlinx.coroutines.CoroutineScope

fun DeduplicationEditViewModel.loadAllConfigTask(): suspend CoroutineScope.() -> Any? = {
    loadAllConfig()
}
