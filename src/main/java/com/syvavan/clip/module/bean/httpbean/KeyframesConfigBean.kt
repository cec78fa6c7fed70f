package com.syvavan.clip.module.bean.httpbean

/**
 * A keyframe effect of the server's list. id -1 is the "none" entry the effect popup adds.
 */
data class KeyframesConfigBean(
    var id: Int = 0,
    var imgUrl: String? = null,
    var type: Int = 0,
    var duration: Int = 0,
    var name: String? = null,
    var status: Int = 0,
    /** Whether this loop effect is the one put on a new draft's images. */
    var default: Boolean = false
)
