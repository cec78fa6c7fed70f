package com.syvavan.clip.module.bean

/**
 * An undo step of the second-creation screen: what changed, and the playhead time then (ms).
 */
data class HistoryData(
    var time: Long = 0,
    var title: CaptionData? = null,
    var caption: CaptionData? = null,
    var imageList: List<CartoonImgClip>? = null,
    var isChangeList: Boolean = false,
    var srList: List<CartoonTimelineItem>? = null,
    var videoWipeOffConfig: VideoBlurConfig? = null,
    var blurConfig: VideoBlurConfig? = null,
    var bgmConfig: BgmConfig? = null,
    var videoContent: List<VideoData?>? = null
)
