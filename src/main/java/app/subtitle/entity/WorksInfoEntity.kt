package app.subtitle.entity

/**
 * The taskId-only constructor sets id to 0 and every nullable field to null.
 */
data class WorksInfoEntity(
    val id: Long,
    val taskId: String, // (NN)
    var info: String?, // (可空)
    var original: String?, // (可空)
    val local: String?, // (可空)
    var config: String?, // (可空)
    // 备注
    var remark: String? // (可空)
) {
    //自定义构造参数
    constructor(taskId: String) : this(
        0, taskId, null, null, null, null, null
    )
}
