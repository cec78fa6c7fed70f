package com.syvavan.clip.module.bean

/**
 * A filter, border or effect package the server offers (type 1 filter, 2 effect, 3 border): its
 * package file and licence urls, cover, and path, the package's file once downloaded.
 */
data class VideoFilterConfig(
    var showName: String = "",
    var packageId: String = "",
    var videofxUrl: String = "",
    var licUrl: String = "",
    var cover: String = "",
    var type: Int = 0,
    var path: String = ""
)
