/*
 * Loads a saved work by task id and hands its parsed contents to the view model. It posts loading
 * on plotExplanationLiveData, fetches the work record, and parses its original JSON into the view
 * model's cartoonDraft and its info JSON into a plot list. It also parses the optional config
 * JSON, then builds a ShortVideoData from all of these. When not replacing, it rebuilds the
 * draft's image list from the plots before calling disWorkData.
 */
package app.elimination2

import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.bean.ShortVideoData
import com.syvavan.clip.module.module.hotmontage.HotMontageViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.google.gson.reflect.TypeToken

internal class LoadWorkDataLambda(
    private val viewModel: HotMontageViewModel,
    private val taskId: String,
    private val isReplace: Boolean
) {

    suspend fun run() {
        viewModel.plotExplanationLiveData.postLoading()
        val workInfo = viewModel.getWorkInfo(taskId)
        val originalJson = workInfo?.original
        val infoJson = workInfo?.info
        val configJson = workInfo?.config
        // Both the original and info JSON are required; if either is missing, an
        // IllegalArgumentException is thrown before anything is parsed.
        require(originalJson != null && infoJson != null) { "作品数据异常" }

        viewModel.cartoonDraft = GsonUtil.fromJson(
            originalJson,
            CartoonDraft::class.java
        )
        val plotList = GsonUtil.fromJson<MutableList<PlotData>>(
            infoJson,
            TypeToken.getParameterized(
                List::class.java, PlotData::class.java
            ).type
        )
        // An empty or unparsable plot list is rejected the same way, after cartoonDraft has
        // already been overwritten.
        require(!plotList.isNullOrEmpty()) { "作品数据异常" }

        val config = configJson?.let {
            GsonUtil.fromJson(
                it,
                JalleDexConfig::class.java
            )
        }
        val shortVideoData = ShortVideoData()
        shortVideoData.taskId = taskId
        shortVideoData.plotData = plotList
        shortVideoData.speakMap = config?.speakMap
        if (!isReplace) {
            val cartoonImgClips = arrayListOf<CartoonImgClip>()
            var duration = 0L
            // The running duration passed to each clip is the sum of the earlier clip durations;
            // for durations 3000 and 2000 it is 0 and then 3000. On this path, config and its
            // videoData must be non-null or the !! throws.
            for (plotData in plotList) {
                val imgClip = viewModel
                    .createCartoonImgClip(duration, plotData, config!!.videoData!!)
                cartoonImgClips.add(imgClip)
                duration += imgClip.duration.toLong()
            }
            viewModel.cartoonDraft!!.imgList = cartoonImgClips
        }
        // When replacing, the image list already held by cartoonDraft is passed on unchanged and
        // must be non-null.
        viewModel.disWorkData(
            shortVideoData,
            viewModel.cartoonDraft!!.imgList!!,
            isReplace
        )
    }
}
