/*
 * Starts TTS generation for a work's plot segments, either directly or behind a checkPoint gate.
 * createTtsCoroutine checks the segments, posts loading on the shared liveData, then calls
 * realCreateTTS itself unless useCheckPoint asks for checkPoint. launchRealCreate is the callback
 * handed to checkPoint and reaches the same realCreateTTS through launchIO and
 * realCreateTtsCoroutine.
 */
package app.shortvideo.coroutines

import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.Voiceover
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * checkPoint 的回调：在 IO 协程中执行 [realCreateTtsCoroutine]。
 */
internal fun ShortVideoViewModel.launchRealCreate(
    liveData: StateLiveData<Boolean>,
    voiceover: Voiceover?,
    useCheckPoint: Boolean,
    text: String,
    segments: MutableList<PlotData>
) {
    launchIO(liveData) {
        realCreateTtsCoroutine(liveData, voiceover, useCheckPoint, text, segments)
    }
}

/**
 * 创建TTS - 协程版本 (suspend)
 * 数据为空时报错；需要检测时先调用 checkPoint，未被拦截则直接生成。
 */
internal suspend fun ShortVideoViewModel.createTtsCoroutine(
    segments: MutableList<PlotData>?,
    liveData: StateLiveData<Boolean>,
    useCheckPoint: Boolean,
    contextRef: WeakReference<AppCompatActivity>,
    voiceover: Voiceover?,
    text: String
) {
    // Null and empty lists both stop here with code -1, before loading is posted, so realCreateTTS
    // never receives an empty list.
    if (segments.isNullOrEmpty()) {
        liveData.postError(-1, "当前作品数据异常！！！")
        return
    }
    liveData.postLoading()
    //1.直接生成
    if (!useCheckPoint) {
        realCreateTTS(this, liveData, voiceover, useCheckPoint, text, segments)
        return
    }
    //2.调用 checkPoint 检测
    val checkResult = checkPoint(
        contextRef, "", "19", liveData
    ) {
        launchRealCreate(liveData, voiceover, useCheckPoint, text, segments)
    }
    // A true result returns without generating here, so this path does not call realCreateTTS a
    // second time.
    if (checkResult) return
    //3.未被拦截，直接生成
    realCreateTTS(this, liveData, voiceover, useCheckPoint, text, segments)
}
