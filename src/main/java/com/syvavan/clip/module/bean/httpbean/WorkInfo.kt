package com.syvavan.clip.module.bean.httpbean

/**
 * A work of the user's work list: its task, cover, date, length (s), model, ratio, kind and status.
 */
data class WorkInfo(
    var taskId: String? = null,
    var coverUrl: String? = null,
    var dateAt: String? = null,
    var durations: Double = 0.0,
    var modelId: String? = null,
    var ratioId: Int = 0,
    var generateType: Int = 0,
    var status: Int = 0
)
