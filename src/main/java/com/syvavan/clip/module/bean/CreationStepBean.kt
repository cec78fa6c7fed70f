package com.syvavan.clip.module.bean

/**
 * A step of the creation steps bar: its number, title and whether it is the current one.
 */
data class CreationStepBean(var step: Int, var title: String, var isSelected: Boolean = false)
