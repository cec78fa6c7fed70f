/*
 * Pairs a time span with its engine clip; clip may be null and isMirror starts false.
 */
package com.syvavan.clip.module.bean

import com.meicam.sdk.NvsVideoClip

/**
 * A clip of the timeline, the time span (ms) it covers and whether it is shown mirrored.
 */
data class VideoSnippetBean(val start: Double, val end: Double, val clip: NvsVideoClip?) {
    var isMirror: Boolean = false
}
