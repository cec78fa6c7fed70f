/*
 * Loads a saved work by id and publishes its parts to the view model's state holders. It reads the
 * work info, parses the draft, segment list and optional config from JSON, and stops early when
 * the draft's local video file is missing. With regenerate set, the parsed data goes to
 * loadEditData. Otherwise the draft and segments are posted directly.
 */
package app.shortvideo.coroutines

import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.bean.ShortVideoData
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.google.gson.reflect.TypeToken
import com.cynevel.lib.utils.LogUtil
import java.io.File

/**
 * 读取作品数据并分发到各 LiveData；
 * [regenerate] 为 true 时交给 [ShortVideoViewModel.loadEditData] 继续处理。
 */
internal suspend fun ShortVideoViewModel.loadEditDataCoroutine(
    workId: String,
    regenerate: Boolean
) {
    // Both holders show loading first, but a missing video file only posts an error to
    // videoLiveData, so plotDataLiveData stays in loading.
    plotDataLiveData.postLoading()
    videoLiveData.postLoading()
    //1.获取作品的原始数据
    val workInfo = getWorkInfo(workId)
    val originalString = workInfo?.original
    val infoString = workInfo?.info
    val configString = workInfo?.config
    // original and info are required while config is optional; missing work info or a missing
    // required string throws rather than posting an error.
    if (originalString == null || infoString == null) {
        throw IllegalArgumentException("作品数据异常")
    }
    cartoonDraft = GsonUtil.fromJson(originalString, CartoonDraft::class.java)
    // The cartoonDraft field is assigned before the file check, so it keeps the parsed draft even
    // when the method returns early.
    val localVideoPath = cartoonDraft!!.localVideoPath!!
    val videoFile = File(localVideoPath)
    LogUtil.i(TAG, "视频路径：$videoFile")
    if (!videoFile.exists()) {
        videoLiveData.postError(-1, "本地视频文件不存在，请重新生成作品")
        return
    }
    //2.将作品的分镜数据反序列化
    val plotDataList = GsonUtil.fromJson<MutableList<PlotData>>(
        infoString,
        TypeToken.getParameterized(MutableList::class.java, PlotData::class.java).type
    )
    if (plotDataList.isNullOrEmpty()) {
        throw IllegalArgumentException("作品数据异常")
    }
    //3.将二创配置反序列化
    val jalleDexConfig =
        if (configString == null) null else GsonUtil.fromJson<JalleDexConfig>(
            configString, JalleDexConfig::class.java
        )
    if (configString != null) {
        //3.1 同步保存的音色配置
        val dubConfig = jalleDexConfig!!.dubConfig
        voiceoverLiveData.postSuccess(dubConfig)
    }
    //判断是否需要重新生成作品
    if (regenerate) {
        loadEditData(workId, cartoonDraft!!, plotDataList, workInfo, jalleDexConfig)
    } else {
        videoLiveData.postSuccess(cartoonDraft!!)
        plotDataLiveData.postSuccess(plotDataList)
        // speakMap comes only from the config, so without one shortVideoLiveData is never posted.
        if (jalleDexConfig != null) {
            val shortVideoData = ShortVideoData()
            shortVideoData.plotData = plotDataList
            shortVideoData.speakMap = jalleDexConfig.speakMap
            shortVideoLiveData.postSuccess(shortVideoData)
        }
    }
}
