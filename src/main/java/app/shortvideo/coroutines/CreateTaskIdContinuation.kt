/*
 * Asks the view model for a new task id, passing null for all five arguments, and returns its
 * result.
 */
package app.shortvideo.coroutines

import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel

class CreateTaskIdContinuation(private val viewModel: ShortVideoViewModel) {

    suspend fun run() = viewModel.createTaskId(null, null,null,null,null)
}
