/*
 * Plain holder; ratio stays null until set, so readers must check it.
 */
package com.syvavan.clip.module.bean

/**
 * Facts of the original video of a work: its size (width, height).
 */
class VideoInfo {
    var ratio: Pair<Int, Int>? = null
}
