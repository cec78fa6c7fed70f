/*
 * All three lists share one Material shape of id, type and image url, and default to empty.
 */
package com.syvavan.clip.module.bean.httpbean

/**
 * Cover material of /cover/config: backgrounds, templates (composite layers) and frames (stickers).
 */
data class PosterMaterialResponse(
    var backgroundList: List<Material> = emptyList(),
    var tempList: List<Material> = emptyList(),
    var frameList: List<Material> = emptyList()
) {
    data class Material(var id: Int = 0, var type: Int = 0, var imgUrl: String = "")
}
