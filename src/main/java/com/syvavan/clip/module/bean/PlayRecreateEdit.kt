/*
 * A plain holder with no logic: every field is mutable and starts as null, zero or false, so a
 * work can be built up one field at a time and written out whole.
 */
package com.syvavan.clip.module.bean

/**
 * The state of a second-creation work, stored as its JSON: the script and its rows, the dubbing
 * voice, options, title, cover and length (ms), the server's status of the work and what is
 * still to be sent to it.
 */
class PlayRecreateEdit {
    var uid: String? = null
    var title: String? = null
    var videoPath: String? = null
    var thumbnailPath: String? = null
    var originalVideoInfo: VideoInfo? = null
    var videoContent: VideoContent? = null
    var plotExplanation: MutableList<PlotExplanation>? = null
    var voiceover: Voiceover? = null
    var options: String? = null
    var duration: Long = 0
    var status: Int = 0
    var synCloud: Boolean = false
    var isRebuildTTS: Boolean = false
}
