package app.subtitle.entity

/**
 * Data class. Equality covers all four fields, including the mutable subtitle and head.
 */
data class SubtitleConfigEntity(
    val id: Int?,
    val workId: String?,
    /**
     * 字幕样式
     */
    var subtitle: String?,
    var head: String?
)
