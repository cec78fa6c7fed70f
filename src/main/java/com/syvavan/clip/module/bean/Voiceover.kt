package com.syvavan.clip.module.bean

/**
 * A dubbing voice and its settings: name, voice type, sample url, volume, speed and avatar.
 */
data class Voiceover(
    var name: String = "",
    var type: String = "",
    var url: String = "",
    var volume: Int = 0,
    var speed: Int = 0,
    var avatar: String = ""
)
