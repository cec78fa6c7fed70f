package com.syvavan.clip.module.bean

/**
 * The background of a clip: type 1 a colour, 2 a picture, 3 blur; value is the colour, path or level.
 */
data class VideoBackgroundConfig(var type: Int, var value: String, var isSelect: Boolean)
