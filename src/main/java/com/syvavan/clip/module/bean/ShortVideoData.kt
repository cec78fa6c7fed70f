/*
 * Plain holder: roles in a map by string key, lines in order, all nullable.
 */
package com.syvavan.clip.module.bean

/**
 * The roles and plot lines of a short-video work.
 */
class ShortVideoData {
    var speakMap: HashMap<String, Speak>? = null
    var plotData: MutableList<PlotData>? = null
    var taskId: String? = null
}
