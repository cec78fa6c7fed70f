/*
 * Records edit history by passing every constructor value, unchanged and in order, to the view
 * model's realdAddHistory. Failures do not reach the caller. They are printed and posted as an
 * error on plotExplanationListLiveData.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.bean.BgmConfig
import com.syvavan.clip.module.bean.CaptionData
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable

/**
 * 保存历史记录任务
 */
internal class SaveHistoryTask(
    private val viewModel: VideoSecondRationViewModel,
    private val isNewRecord: Boolean,
    private val captionData: CaptionData?,
    private val secondCaptionData: CaptionData?,
    private val duration: Long,
    private val captions: List<CartoonImgClip>?,
    private val voiceSegments: List<CartoonTimelineItem>?,
    private val blurConfig: VideoBlurConfig?,
    private val secondBlurConfig: VideoBlurConfig?,
    private val bgmConfig: BgmConfig?,
    private val extraCaptions: List<VideoData?>?,
    private val keepOriginal: Boolean,
) {

    /**
     * run checks nothing itself. Null captions, blur configs, bgmConfig or extraCaptions go to
     * realdAddHistory exactly as given.
     */
    fun run() {
        try {
            viewModel.realdAddHistory(
                isNewRecord,
                captionData,
                secondCaptionData,
                duration,
                captions,
                voiceSegments,
                blurConfig,
                secondBlurConfig,
                bgmConfig,
                extraCaptions,
                keepOriginal,
            )
        } catch (throwable: ResponseThrowable) {
            // ResponseThrowable is caught first so its errMsg text is posted; both branches
            // post code -1.
            throwable.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1, throwable.errMsg)
        } catch (e: Exception) {
            // The error goes to the same LiveData that LoadNarrateDataTask uses for narrate data,
            // so observers of that LiveData also see history-save failures.
            e.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1, e.message)
        }
    }
}
