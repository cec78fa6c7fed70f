package com.syvavan.clip.module.bean

/**
 * A background colour: its components (0..1) and, once worked out, its #AARRGGBB text.
 */
data class MultiColorInfo(var r: Float = 0f, var g: Float = 0f, var b: Float = 0f, var mStringValue: String? = null)
