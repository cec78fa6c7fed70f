package app.subtitle.entity

data class VideoConfigEntity(
    var workId: String?, //作品ID
    var blurConfig: String?, //毛玻璃 背景配置
    var backgroundConfig: String? //背景颜色配置
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore layer.
     */
    var layer: Int? = 0
}
