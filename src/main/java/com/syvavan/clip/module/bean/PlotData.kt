package com.syvavan.clip.module.bean

import com.syvavan.clip.module.bean.httpbean.WorksInfoSentences

/**
 * A plot line of a short video: role, text, times (ms) and its dubbing.
 */
data class PlotData(
    var speakId: String = "",
    var speakName: String? = null,
    var text: String = "",
    var start_time: Long = 0,
    var end_time: Long = 0,
    var isMute: Boolean = false,
    var isBody: Boolean = true,
    var speakNickName: String? = null,
    var audioUrl: String? = null,
    var addition: WorksInfoSentences.Addition? = null
)
