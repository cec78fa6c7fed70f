package com.syvavan.clip.module.bean.httpbean

/**
 * One option of a work (random_effects, random_filter, ...); default tells whether it is on.
 */
data class Option(var key: String? = null, var default: Boolean = false, var name: String? = null)
