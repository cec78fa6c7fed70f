/*
 * Collects the save flow, debounced by 500 ms, passing each surviving value to
 * SubtitleSaveCollector.
 */
package app.video.editing

import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel
import kotlinx.coroutines.flow.debounce

/**
 * 防抖后进行数据保存
 * */
class SaveFlowDebounceCollector(private val viewModel:NvsSteamViewModel) {
    suspend fun run (){
        viewModel.saveFlow.debounce(500)
            .collect(SubtitleSaveCollector(viewModel))
    }
}
