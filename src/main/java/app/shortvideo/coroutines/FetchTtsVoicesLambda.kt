/*
 * Reads the TTS voice list from the clip configuration repository, logs it as JSON and posts it as
 * success; any failure posts error code -1 with the exception's message.
 */
package app.shortvideo.coroutines

import app.filetransfer.ClipConfigRepository
import com.syvavan.clip.module.bean.TtsVoiceBean
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.libcore.util.networkutil.ResponseThrowable
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.utils.LogUtil

/**
 * 获取tts音色列表
 */
suspend fun fetchTtsVoices(
    vm: ShortVideoViewModel,
    voiceLiveData: StateLiveData<List<TtsVoiceBean>>
) {
    try {
        // A missing voice list makes the !! throw, and the generic Exception branch turns that
        // into an error post.
        val roleList = ClipConfigRepository.getClipConfig().ttsVoiceList!!
        LogUtil.i(vm.TAG, "tts = " + GsonUtil.toJson(roleList))
        voiceLiveData.postSuccess(roleList)
    } catch (e: ResponseThrowable) {
        e.printStackTrace()
        voiceLiveData.postError(-1, e.errMsg)
    } catch (e: Exception) {
        e.printStackTrace()
        voiceLiveData.postError(-1, e.message)
    }
}
