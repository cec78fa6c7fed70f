/*
 * path sits outside the constructor, so equality and copy() ignore it.
 */
package com.syvavan.clip.module.bean

/**
 * A background picture of the canvas: its name and preview url, and path, the picture's file
 * once downloaded or picked.
 */
data class CanvasStyle(var name: String, var url: String) {
    var path: String = ""
}
