package com.syvavan.clip.module.bean

/**
 * A narration segment generated for a film: text and times (ms).
 */
data class Context(var text: String = "", var start_time: Long = 0, var end_time: Long = 0)
