/*
 * Reads the clip config, takes its TTS voice list, logs it as JSON and posts it to the given
 * StateLiveData as success. Any failure is posted as an error with code -1 instead of being
 * thrown.
 */
package app.jalledex.tasks

import app.filetransfer.ClipConfigRepository
import com.syvavan.clip.module.bean.OtherMaterialInfo
import com.syvavan.clip.module.bean.TtsVoiceBean
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.libcore.util.networkutil.ResponseThrowable
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.utils.LogUtil

class LoadTtsVoicesBlock(
    private val viewModel: VideoSecondRationViewModel,
    private val liveData: StateLiveData<List<TtsVoiceBean>>,
) {
    suspend operator fun invoke() {
        try {
            val configData: OtherMaterialInfo =
                ClipConfigRepository.getClipConfig()
            // A missing voice list throws here and is reported through the generic Exception
            // branch.
            val ttsVoiceList = configData.ttsVoiceList!!
            LogUtil.i(viewModel.TAG, "tts = " + GsonUtil.toJson(ttsVoiceList))
            liveData.postSuccess(ttsVoiceList)
        } catch (e: ResponseThrowable) {
            e.printStackTrace()
            liveData.postError(-1, e.errMsg)
        } catch (e: Exception) {
            e.printStackTrace()
            liveData.postError(-1, e.message)
        }
    }
}
