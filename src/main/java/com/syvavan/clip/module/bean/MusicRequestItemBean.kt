package com.syvavan.clip.module.bean

/**
 * A music of the music list; tts is the text shown in place of its length.
 */
data class MusicRequestItemBean(
    var name: String? = null,
    var url: String? = null,
    var iconUrl: String? = null,
    var groupName: String? = null,
    var tts: String? = null
)
