package com.syvavan.clip.module.bean

/**
 * A TTS voice the server offers: name, voice type, sample url and avatar.
 */
data class TtsVoiceBean(
    var name: String = "",
    var type: String = "",
    var url: String = "",
    var avatar: String = ""
)
