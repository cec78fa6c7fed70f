package com.syvavan.clip.module.bean

/**
 * A filter, border or effect applied to a clip: the package, its strength (0..1) and the values
 * of its parameters by key.
 */
data class FilterConfig(
    var name: String = "",
    var packageId: String = "",
    var strength: Float = 1f,
    var configArr: MutableList<Pair<String, Float>> = ArrayList()
)
