package com.syvavan.clip.module.bean.httpbean

/**
 * One sentence of a work: its role, text, picture, audio, times (ms) and place.
 */
data class WorksInfoSentences(
    var speakId: String? = null,
    var text: String? = null,
    var textRewrite: String? = null,
    var prompt: String? = null,
    var imageUrl: String? = null,
    var failUrl: String? = null,
    var originImage: String? = null,
    var audioUrl: String? = null,
    var start_time: Double? = null,
    var end_time: Double? = null,
    var isVoiceover: Boolean? = null,
    var index: Int = 0,
    var addition: Addition? = null
) {
    /**
     * The spoken audio of a sentence: its length and its sub-sentences.
     */
    data class Addition(var duration: Double = 0.0, var sentences: List<SubtitleItem> = emptyList())
}
