package com.syvavan.clip.module.bean.httpbean

/**
 * One line of a subtitle file; times in milliseconds.
 */
data class SubtitleItem(
    var start_time: Double = 0.0,
    var end_time: Double = 0.0,
    var text: String? = null,
    var sentence: String? = null,
    var speakId: Int? = null
)
