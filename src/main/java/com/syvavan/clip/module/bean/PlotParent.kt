/*
 * Plain mutable state of a heading row with no logic; speakId starts empty and both flags start
 * false.
 */
package com.syvavan.clip.module.bean

/**
 * A plot heading of the second-creation list: the role whose lines follow, its span (ms) and
 * the state of the row.
 */
class PlotParent {
    var text: String? = null
    var speakId: String = ""
    var index: Int = 0
    var start_time: Long = 0
    var end_time: Long = 0
    var duration: Long = 0
    var isSelect: Boolean = false
    var isShow: Boolean = false
}
