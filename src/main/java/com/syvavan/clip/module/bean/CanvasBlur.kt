package com.syvavan.clip.module.bean

/**
 * A blur level of the canvas background; "无" is none.
 */
data class CanvasBlur(val name: String)
