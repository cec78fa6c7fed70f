package com.syvavan.clip.module.bean

/**
 * The clip config of /video/clip/config: fonts, canvas backgrounds, background music and TTS voices.
 */
data class OtherMaterialInfo(
    var fontList: List<FontInfo> = emptyList(),
    var bgList: List<CanvasStyle>? = null,
    var bgmList: List<BgmInfo>? = null,
    var ttsVoiceList: List<TtsVoiceBean>? = null
)
