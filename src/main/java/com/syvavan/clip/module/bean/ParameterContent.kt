package com.syvavan.clip.module.bean

/**
 * A script line as sent to the server.
 */
data class ParameterContent(
    val speakId: String?,
    val text: String?,
    val start_time: Int,
    val end_time: Int,
    val isVoiceover: Boolean
)
