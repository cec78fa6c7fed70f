/*
 * Wraps the view model's config load as a callable suspend step.
 */
package app.video.editing

import com.syvavan.clip.module.ui.viewmodel.WorkInfoViewModel

class LoadAllConfigCoroutine(private val viewModel: WorkInfoViewModel) {
    suspend fun run() = viewModel.loadAllConfig()

}
