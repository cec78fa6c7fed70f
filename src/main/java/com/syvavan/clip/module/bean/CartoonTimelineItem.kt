/*
 * isBody sits outside the constructor, so equals ignores it and copy() resets it to true.
 */
package com.syvavan.clip.module.bean

/**
 * A caption of the caption track: its id, its span on the timeline (ms), its text, and whether it
 * is body text.
 */
data class CartoonTimelineItem(var id: String, var start: Double, var end: Double, var srt: Srt) {
    var isBody: Boolean = true
}
