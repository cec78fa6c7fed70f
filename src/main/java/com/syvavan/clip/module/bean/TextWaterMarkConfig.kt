package com.syvavan.clip.module.bean

/**
 * A text watermark: its text, font, colours, opacity, size and alignment.
 */
data class TextWaterMarkConfig(
    var content: String = "",
    var fontName: String = "",
    var fontStyle: FontStyle? = null,
    var alpha: Float = 1f,
    var fontSize: Float? = null,
    var alignType: Int = 0
)
