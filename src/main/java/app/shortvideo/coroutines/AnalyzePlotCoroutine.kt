/*
 * Starts a plot analysis: it marks the view model's short-video state as loading, then passes the
 * plot id, time range and the optional prompt, style and voice to the view model.
 */
package app.shortvideo.coroutines

import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel

class AnalyzePlotCoroutine(private val viewModel: ShortVideoViewModel, private val plotId: String, private val startTime: Long, private val endTime: Long, private val prompt: String?, private val style: String?, private val voice: String?) {
    suspend fun run() {
        viewModel.shortVideoLiveData.postLoading()
        viewModel.realAnalyzePlot(plotId,startTime,endTime,prompt,style,voice)
    }
}
