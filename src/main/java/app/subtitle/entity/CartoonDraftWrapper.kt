package app.subtitle.entity

data class CartoonDraftWrapper(
    val title: String?,
    val type: Int,
    var draft: String?,
    val createdAt: Long,
    var updatedAt: Long,
    val extInfo: String?,
    val taskId: String?,
    val displayId: String,
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var syncedAt: Long = 0
}
