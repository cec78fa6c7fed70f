/*
 * Blur settings that can be saved, with two live engine handles beside them; blurType starts at 3
 * and point stays null until an area is set.
 */
package com.syvavan.clip.module.bean

import android.graphics.PointF
import com.meicam.sdk.NvsTimelineVideoFx

/**
 * A blur (or wipe-off) area of the video: its kind, strength and the corners of the area. The
 * engine's fx object lives only while the timeline does, so it is not stored.
 */
data class VideoBlurConfig(
    var isOpen: Boolean = false,
    var blurType: Int = 3,
    var blurStrength: Float = 0f,
    var blurNumber: Int = 0,
    var point: List<PointF>? = null
) {
    @Transient
    var nvsTimelineVideoFx: NvsTimelineVideoFx? = null

    @Transient
    var fxData: Any? = null
}
