/*
 * Builds the final video timeline from subtitle plots and a server-made narration. Each plot whose
 * speaker is in speakMap becomes a FilmContentRequest. The list is sent as JSON, and the returned
 * narration segments are merged with the original plots by time. The merged list is saved locally
 * under draftId, and liveData gets the draft id on success or an error if no narration came back.
 */
package app.shortvideo.coroutines

import com.syvavan.clip.module.bean.Context
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.bean.httpbean.FilmContentRequest
import com.syvavan.clip.module.bean.httpbean.FilmGenResultResp
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.utils.LogUtil

class GenerateVideoCoroutine(val liveData: StateLiveData<String>, val plots: List<PlotData>, val speakMap: Map<String, Speak>?, val viewModel: ShortVideoViewModel, val draftId: String) {

    suspend fun run() {
        liveData.postLoading()
        val requests: MutableList<FilmContentRequest> = ArrayList<FilmContentRequest>()
        for (data in plots) {
            // A null speakMap, or a speaker id missing from it, skips the plot, so it adds no
            // request. The plot object itself gets the speaker's nickname, which changes the
            // caller's list.
            val speak = if (speakMap == null) null else speakMap[data.speakId]
            if (speak != null) {
                data.speakNickName = speak.speakNickName
                if (data.speakNickName.isNullOrEmpty()) {
                    // Any kept speaker without a nickname stops the whole generation before the
                    // request is sent.
                    throw IllegalArgumentException(speak.speakName + " 请设置昵称")
                }

                requests.add(
                    FilmContentRequest(
                        data.speakId,
                        data.text,
                        data.start_time,
                        data.end_time,
                        data.speakNickName!!
                    )
                )
            }
        }
        val filmRequest = GsonUtil.toJson(requests)
        // The result is cast to FilmGenResultResp, so any other returned type throws
        // ClassCastException here.
        val filmGenResultResp = viewModel.disException {
            SubmitScriptCoroutine(filmRequest).run()
        } as FilmGenResultResp

        val plotList= arrayListOf<PlotData>()
        if (filmGenResultResp.context.isEmpty()) {
            liveData.postError(-1, "解说数据失败，请重新生成")

        } else {
            val contextSize: Int =filmGenResultResp.context.size
            var endTime: Long=0
            var startIndex = 0
            // Segments are walked in order. startIndex carries over so each plot scan resumes
            // where the last one stopped, and endTime holds the previous segment's end.
            for (i in  0 until contextSize){
                val context: Context = filmGenResultResp.context[i]
                for (j in startIndex until  plots.size) {
                    val plotData: PlotData =plots[j]
                    // The first plot that ends after this segment's start stops the scan. Earlier
                    // plots that begin at or after the previous segment's end are kept as non-body
                    // entries between narrations.
                    if (plotData.end_time > context.start_time) {
                        startIndex = j
                        break
                    } else if (plotData.start_time >= endTime) {
                        plotData.isBody = false
                        plotList.add(plotData)
                    }
                }
                // Example: plots A 0–1000, B 1000–3000 and C 5000–6000 with one segment at
                // 1500–4000. A is kept, B stops the scan, then the narration is added. After the
                // last segment C is kept because it starts after 4000, and B is dropped, giving A,
                // narration, C.
                plotList.add(
                    PlotData(
                        "解说",
                        "",
                        context.text,
                        context.start_time,
                        context.end_time,
                    ),
                )
                endTime = context.end_time
                // After the last segment, any remaining plot starting at or after its end is
                // appended, so trailing dialogue survives.
                if (i == filmGenResultResp.context.size - 1) {
                    for (j in startIndex until plots.size) {
                        val plotData: PlotData=plots[j]
                        if (plotData.start_time >= context.end_time) {
                            plotData.isBody=(false)
                            plotList.add(plotData)
                        }
                    }
                }
            }
            LogUtil.i(viewModel.TAG, "合成视频数据：${GsonUtil.toJson(plotList)}")
            // cartoonDraft must already be set on the view model; a null value throws here before
            // anything is saved.
            val cartoonDraft = viewModel.cartoonDraft!!
            viewModel.saveVideoDataToLocal(draftId, cartoonDraft, plotList)

            liveData.postSuccess(draftId)
        }
    }
}
