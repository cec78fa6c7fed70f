package com.syvavan.clip.module.bean

/**
 * The clip config of /video/clip/config: fonts, background music and TTS voices.
 */
data class OtherMaterialInfo(
    var fontList: List<FontInfo> = emptyList(),
    var bgmList: List<BgmInfo>? = null,
    var ttsVoiceList: List<TtsVoiceBean>? = null
)
