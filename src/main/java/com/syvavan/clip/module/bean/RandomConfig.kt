/*
 * Each pool may be null as a whole or hold null entries, so a reader must check both before
 * drawing.
 */
package com.syvavan.clip.module.bean

/**
 * The pools random effects, filters, mirrors, rotations and frames are drawn from; a null draw
 * leaves a clip as it is.
 */
class RandomConfig {
    var randomEffects: List<VideoFilterConfig?>? = null
    var randomFilter: List<VideoFilterConfig?>? = null
    var randomMirrors: List<Boolean?>? = null
    var randomRotations: List<Int?>? = null
    var randomFrames: List<VideoFilterConfig?>? = null
}
