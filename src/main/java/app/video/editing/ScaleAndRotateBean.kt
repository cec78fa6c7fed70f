/*
 * Groups anchor, scale, angle and translateCaptionPf values; the secondary constructor leaves all
 * but translateCaptionPf null and isVertical false.
 */
package app.video.editing

import android.graphics.PointF

data class ScaleAndRotateBean(
    val assetAnchor: PointF?,
    var scaleFactor: List<*>?,
    var angle: Float?,
    var translateCaptionPf : PointF?,
    var isVertical: Boolean,
) {

    constructor(translateCaptionPf: PointF): this(null, null, null, translateCaptionPf, false)
}
