package com.syvavan.clip.module.bean.httpbean

/**
 * A work on the server. duration is in seconds; srtUrl holds the subtitle lines themselves.
 */
data class WorksInfo(
    var taskId: String? = null,
    var modelId: String? = null,
    var generateType: Int = 0,
    var status: Int = 0,
    var duration: Int = 0,
    var localMix: Int = 0,
    var ratioId: Int? = null,
    var mp3Url: String? = null,
    var options: List<Option>? = null,
    var srtUrl: MutableList<SubtitleItem>? = null,
    var videoMixList: List<VideoMix>? = null,
    var sentences: List<WorksInfoSentences> = emptyList()
)
