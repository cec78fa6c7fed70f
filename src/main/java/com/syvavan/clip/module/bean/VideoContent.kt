package com.syvavan.clip.module.bean

/**
 * A narration script: its roles and its lines.
 */
data class VideoContent(
    var speakList: MutableList<Speak> = ArrayList(),
    var contentList: MutableList<Content> = ArrayList()
)
