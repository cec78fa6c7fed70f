package com.syvavan.photoedit.bean

/**
 * A font the poster editor offers: its name, where to download it and, once there, its file.
 */
data class TypefaceInfo(var name: String, var url: String, var path: String?)
