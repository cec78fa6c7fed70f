package com.syvavan.clip.module.bean

/**
 * An undo step of the cartoon editor: caption and title styles, both tracks, the scroll offset and
 * the title, title effect, blur and background then.
 */
data class CartoonHistory(
    var srtConfig: SrtConfig,
    var titleConfig: SrtConfig,
    var srt: List<CartoonTimelineItem>,
    var img: List<CartoonImgClip>,
    var scrollX: Int,
    var title: String?,
    var dragTextArr: List<Any>,
    var titleEffectConfig: FilterConfig?,
    var videoBlurConfig: VideoBlurConfig?,
    var backgroundConfig: VideoBackgroundConfig?
)
