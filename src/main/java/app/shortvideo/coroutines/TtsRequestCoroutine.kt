package app.shortvideo.coroutines

import app.network.NetRequest
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.Voiceover
import kotlin.jvm.internal.Ref

/**
 * 提交单个分镜文本的 TTS 请求。
 * 使用 Ref 类型参数来引用外层可变局部变量。
 */
internal suspend fun ttsRequestCoroutine(
    plotData: PlotData,
    voiceover: Voiceover?,
    name: Ref.ObjectRef<String>
) = NetRequest.service.submitTts(
    plotData.text,
    voiceover!!.type,
    (10 * voiceover.volume).toString(),
    "12", name.element
)
