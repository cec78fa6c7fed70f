/*
 * Posts a loading state on workInfoLiveData, then runs subtitle recognition for the path and time
 * range with no checkpoint.
 */
package app.landalix

import com.syvavan.clip.module.ui.deduplicationedit.DeduplicationEditViewModel

/**
 * 不经检查点，直接进行ASR字幕识别
 */
suspend fun DeduplicationEditViewModel.LoadingSubtitleRecognition(path:String, startTime: Long, endTime: Long): Unit {

    workInfoLiveData.postLoading()

    realRecognitionSubtitle(path, startTime, endTime)
}
