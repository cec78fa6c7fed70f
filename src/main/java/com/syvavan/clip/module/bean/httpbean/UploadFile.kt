package com.syvavan.clip.module.bean.httpbean

/**
 * A log file already uploaded: path, when, and its size then.
 */
data class UploadFile(val path: String, val time: Long, val size: Long)
