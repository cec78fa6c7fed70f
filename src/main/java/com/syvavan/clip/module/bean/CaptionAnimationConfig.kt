/*
 * Serializable animation settings whose three slots each default to an empty Anim with no
 * duration.
 */
package com.syvavan.clip.module.bean

import java.io.Serializable

/**
 * The animations of a caption: in, out, or one combined animation that takes precedence.
 * Durations are in seconds.
 */
data class CaptionAnimationConfig(
    var animIn: Anim = Anim(),
    var animOut: Anim = Anim(),
    var animComb: Anim = Anim()
) : Serializable {

    /**
     * Serializable too, because every field of the outer object must be for Java serialization.
     */
    data class Anim(var name: String = "", var packageId: String = "", var duration: Double? = null) : Serializable
}
