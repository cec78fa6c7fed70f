package com.syvavan.clip.module.bean

import app.video.editing.ScaleAndRotateBean

/**
 * A caption of the second-creation screen: its text and times, style, placement, and whether it
 * is body text.
 */
data class CaptionData(
    var srt: Srt? = null,
    var config: SrtConfig? = null,
    var scaleAndRotateBean: ScaleAndRotateBean? = null,
    var isBody: Boolean = true
)
