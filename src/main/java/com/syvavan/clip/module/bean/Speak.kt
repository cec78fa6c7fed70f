package com.syvavan.clip.module.bean

/**
 * A role of a script: id, name, nickname and the colour that marks its lines.
 */
data class Speak(
    var speakId: String = "",
    var speakName: String = "",
    var speakNickName: String? = null,
    var color: String? = null
)
