package com.syvavan.clip.module.bean

/**
 * One adjustable parameter of a filter package: its key, default and range.
 */
data class FilterAdjustConfig(
    var key: String,
    var default: Float,
    var min: Float,
    var max: Float,
    var type: Int,
    var name: String
)
