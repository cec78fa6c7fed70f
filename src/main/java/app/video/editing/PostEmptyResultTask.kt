/*
 * Posts an empty string as a success on the given result live data, so observers get a success
 * state that carries no text.
 */
package app.video.editing

import com.syvavan.clip.module.ui.viewmodel.ExportViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData

/**
 * 直接发送空结果的包装任务。
 *
 * @param viewModel 导出视图模型
 * @param resultLiveData 结果 LiveData
 */
class PostEmptyResultTask(
    private val viewModel: ExportViewModel,
    private val resultLiveData: StateLiveData<String>
) {
    suspend operator fun invoke() {
        resultLiveData.postSuccess("")
    }
}
