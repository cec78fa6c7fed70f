package com.syvavan.clip.module.bean

/**
 * Private to this file, so nothing outside it can construct one.
 */
private data class SubtitleItem(
    val speakId: Int, //说话人ID
    val text: String, // 文字
    val start_time: Long, // 起始时间
    val end_time: Long, // 结束时间
)
