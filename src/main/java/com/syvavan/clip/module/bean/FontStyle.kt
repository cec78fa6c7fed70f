package com.syvavan.clip.module.bean

import android.graphics.PointF

/**
 * The colour part of a caption style, as SrtConfig holds it.
 */
data class FontStyle(
    var fontColor: String,
    var borderColor: String?,
    var backgroundColor: String?,
    var shadowColor: String?,
    var shadowOffset: PointF?,
    var styleIndex: Int?,
    var borderWidth: Int?
)
