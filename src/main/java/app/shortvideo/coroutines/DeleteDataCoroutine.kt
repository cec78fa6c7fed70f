/*
 * Deletes one work through the view model. It posts loading first and posts success with true only
 * after deleteData returns; if deleteData throws, no success is posted.
 */
package app.shortvideo.coroutines

import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData

class DeleteDataCoroutine(private val liveData: StateLiveData<Boolean>, private val viewModel: ShortVideoViewModel, private val workId: String) {
    suspend fun run() {
        liveData.postLoading()
        viewModel.deleteData(workId)
        liveData.postSuccess(true)
    }
}
