package com.syvavan.clip.module.bean

/**
 * The timbre state of a draft: the original audio (remote and local) and the chosen timbre with
 * its audio file.
 */
data class TimbreInfo(
    var originalAudioUrl: String?,
    var originalAudioPath: String?,
    var currentTimbreId: Int,
    var currentTimbrePath: String?
)
