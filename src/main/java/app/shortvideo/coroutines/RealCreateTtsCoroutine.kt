/*
 * A suspend wrapper that forwards its arguments unchanged to realCreateTTS, with the view model as
 * the first argument; launchRealCreate runs it inside launchIO once checkPoint calls back.
 */
package app.shortvideo.coroutines

import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.Voiceover
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData

/**
 * 在 launchIO 中执行的 [ShortVideoViewModel.realCreateTTS] 调用。
 */
internal suspend fun ShortVideoViewModel.realCreateTtsCoroutine(
    liveData: StateLiveData<Boolean>,
    voiceover: Voiceover?,
    useCheckPoint: Boolean,
    text: String,
    segments: MutableList<PlotData>
) {
    realCreateTTS(this, liveData, voiceover, useCheckPoint, text, segments)
}
