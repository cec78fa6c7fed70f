/*
 * Mutable layer node whose fields start null or zero; children holds more nodes of the same type,
 * forming a tree of layers.
 */
package com.syvavan.clip.module.bean

/**
 * A layer of a generated picture, in design units: its size and position, and what it shows (a
 * QR code, a picture, a colour, a text), with its sub-layers.
 */
class ImageGeneratorInfo {
    var size: FloatArray? = null
    var pos: FloatArray? = null
    var radius: FloatArray? = null
    var qrCodeContent: String? = null
    var bgImgUrl: String? = null
    var bgColor: String? = null
    var text: String? = null
    var textSize: Float = 0f
    var textType: Int = 0
    var textColor: String? = null
    var textWeight: Int = 0
    var textStyle: Int = 0
    /**
     * Null or empty for a layer with no sub-layers.
     */
    var children: List<ImageGeneratorInfo>? = null
}
