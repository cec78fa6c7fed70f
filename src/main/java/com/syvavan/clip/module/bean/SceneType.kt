/*
 * Integer codes for scene transition types, from None at 0 up to UpperLeftInto at 12, used as
 * plain Int values.
 */
package com.syvavan.clip.module.bean

object SceneType {
    const val None = 0
    const val Fade = 1
    const val Turning = 2
    const val Swap = 3
    const val StretchIn = 4
    const val PageCurl = 5
    const val LensFlare = 6
    const val Star = 7
    const val DipToBlack = 8
    const val DipToWhite = 9
    const val PushToRight = 10
    const val PushToTop = 11
    const val UpperLeftInto = 12
}
