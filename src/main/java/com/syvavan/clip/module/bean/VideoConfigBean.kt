package com.syvavan.clip.module.bean

/**
 * The blur and background settings of a work, as stored per work id.
 */
data class VideoConfigBean(var workId: String?, var blurConfig: VideoBlurConfig?, var backgroundConfig: VideoBackgroundConfig?)
