package com.syvavan.clip.module.bean.httpbean

/**
 * One sentence sent to /film/gen/content; the names are the JSON keys.
 */
data class FilmContentRequest(
    val speakId: String,
    val text: String?,
    val start_time: Long,
    val end_time: Long,
    val speakNickName: String
)
