/*
 * Only the constructor values count in equals, hashCode and copy; the four attached objects in the
 * body start null and copy() drops them. For example, start_time 1000 and end_time 3500 make a 2.5
 * s line.
 */
package com.syvavan.clip.module.bean

/**
 * A line of a narration script: who speaks, the text (and its rewrite), times (ms), its place and
 * its dubbing. The rest is what the second-creation screen attaches to it.
 */
data class Content(
    var speakId: String = "",
    var text: String = "",
    var start_time: Int = 0,
    var end_time: Int = 0,
    var isVoiceover: Boolean = false,
    var textRewrite: String? = null,
    var index: Int = 0,
    var audioUrl: String? = null,
    var isMute: Boolean = false
) {
    var audioData: AudioData? = null
    var videoData: VideoData? = null
    var cartoonImgClip: CartoonImgClip? = null
    var captionData: CaptionData? = null
}
