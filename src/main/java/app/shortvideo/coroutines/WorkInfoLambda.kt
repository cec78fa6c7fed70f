/*
 * Loads a work's info by id, then on the main thread tells the callback whether editing is
 * allowed. Editing is allowed only when the entity and its info are non-null.
 */
package app.shortvideo.coroutines

import androidx.lifecycle.viewModelScope
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun workInfo(
    vm: ShortVideoViewModel,
    workId: String,
    callback: (Boolean) -> Unit
) {
    val cartoonWorkEntity = vm.getWorkInfo(workId)
    vm.viewModelScope.launch(Dispatchers.Main) {
        val canEdit: Boolean = cartoonWorkEntity?.info != null
        callback(canEdit)
    }
}
