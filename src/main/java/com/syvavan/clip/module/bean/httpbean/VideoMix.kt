/*
 * Pairs a local video path with an optional url, null by default.
 */
package com.syvavan.clip.module.bean.httpbean

data class VideoMix(var videoPath: String = "", var url: String? = null)
