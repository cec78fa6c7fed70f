package com.syvavan.photoedit.bean

/**
 * A picture the poster editor offers (background, template or frame): its thumbnail and the
 * picture itself.
 */
data class PosterAsset(
    var id: String = "",
    var type: String = "",
    var thumbnail: String = "",
    var url: String = "",
    var name: String = ""
)
