/*
 * Collects the time-update flow, debounced by 500 ms, handing each surviving value to
 * CurrentTimeCollector.
 */
package app.video.editing

import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel
import kotlinx.coroutines.flow.debounce

internal class UpdateTimeDebounceCollector(private val viewModel: NvsSteamViewModel) {

    suspend fun run(){

        viewModel.updateTimeFlow.debounce(500)
            .collect(CurrentTimeCollector(viewModel))
    }

}
