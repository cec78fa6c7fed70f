/*
 * Posts a loading state, then either returns when checkPoint reports a stop or runs subtitle
 * recognition directly for the path and time range.
 */
package app.landalix

import com.syvavan.clip.module.ui.deduplicationedit.DeduplicationEditViewModel
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * ASR字幕识别检查点
 */
suspend fun DeduplicationEditViewModel.CheckedSubtitleRecognition(
    selfRef: WeakReference<AppCompatActivity>, path: String, startTime: Long, endTime: Long
): Unit {

    workInfoLiveData.postLoading()

    // 检查点
    val hadStop = checkPoint(selfRef, "", "13", workInfoLiveData) {
        launchIO(workInfoLiveData) {
            realRecognitionSubtitle(path, startTime, endTime)
        }
    }
    // A true result ends here, so recognition is not also started directly by this function.
    if (hadStop) {
        return
    }
    realRecognitionSubtitle(path, startTime, endTime)
}
