package com.syvavan.clip.module.bean

/**
 * A part of a video file (times in ms) to merge with others.
 */
data class VideoSegmentInfo(val videoPath: String, val startTime: Long, val endTime: Long, val duration: Double)
