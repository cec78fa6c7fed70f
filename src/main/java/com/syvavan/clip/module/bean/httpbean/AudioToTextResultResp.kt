package com.syvavan.clip.module.bean.httpbean

/**
 * Poll result of a recognition task. status 1 means done; srtUrl then names the subtitle file.
 */
data class AudioToTextResultResp(var status: Int = 0, var srtUrl: String = "")
