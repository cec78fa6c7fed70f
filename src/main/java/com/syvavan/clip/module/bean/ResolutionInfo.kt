/*
 * Describes the output aspect-ratio presets and the title styling used with them. Five fixed
 * presets live in the companion object, each keyed by an integer type that getResolutionInfoByType
 * maps back to its shared instance. TitleConfig holds per-title styling with mutable fields, so
 * its copy method is how an edited config is branched off.
 */
package com.syvavan.clip.module.bean

import android.graphics.PointF
import com.syvavan.clip.module.util.GsonUtil
import app.core.KeyValueReader
import com.syvavan.clip.module.ModuleResources

data class ResolutionInfo(val type: Int, val name: String, val resId: Int, val resIdUnselected: Int, val width: Int, val height: Int) {
    data class TitlePosition(var x: Float, var y: Float, var isMidX: Boolean, var isMidY: Boolean, var type: Int) {
        /**
         * Returns a separate instance, so changing the copy's var fields leaves this position
         * unchanged.
         */
        fun copy(): TitlePosition {
            return TitlePosition(x, y, isMidX, isMidY, type)
        }
    }

    /**
     * The fontInfo default runs on each construction that omits fontInfo: the stored string is
     * parsed into FontInfo with Gson, and the result is null when nothing is stored.
     */
    data class TitleConfig(val position: TitlePosition,
                           var color: String = "#FFFFFF",
                           var fontSize: Int = 61,
                           // Default font is read from the stored JSON, if any
                           var fontInfo: FontInfo? = KeyValueReader.readString(defaultFontInfo, "key", FontInfo::class.java, "clazz", defaultFontInfo)
                                   ?.let { GsonUtil.fromJson(it, FontInfo::class.java) },
                           var borderColor: String? = "#000000",
                           var backgroundColor: String? = null,
                           var shadowColor: String? = null,
                           var shadowOffset: PointF? = null,
                           var styleIndex: Int? = null,
                           var borderWidth: Int? = 4) {

        companion object {
            private const val defaultFontInfo = "defaultFontInfo"
        }

        // Position and fontInfo are copied through their own copy methods, and fontInfo is passed
        // explicitly so the stored default is not read again. shadowOffset keeps the same PointF
        // instance in both configs.
        fun copy(): TitleConfig {
            return TitleConfig(position = this.position.copy(), color = this.color, fontSize = this.fontSize,
                    fontInfo = this.fontInfo?.copy(), borderColor = this.borderColor,
                    backgroundColor = this.backgroundColor, shadowColor = this.shadowColor,
                    shadowOffset = this.shadowOffset, styleIndex = this.styleIndex, borderWidth = this.borderWidth)
        }
    }

    /**
     * Builds a comma-separated key:value string, not JSON. The 9:16 preset gives
     * type:1,name:9:16,width:1080,height:1920.
     */
    fun toEventJson(): String {
        return "type:$type,name:$name,width:$width,height:$height"
    }

    companion object {

        val resolution_9_16 = ResolutionInfo(1, "9:16", ModuleResources.drawable.app_logo_circle, ModuleResources.drawable.app_logo_circle, 1080, 1920)
        val resolution_16_9 = ResolutionInfo(2, "16:9", ModuleResources.drawable.app_logo_circle, ModuleResources.drawable.app_logo_circle, 1920, 1080)
        val resolution_1_1 = ResolutionInfo(3, "1:1", ModuleResources.drawable.app_logo_circle, ModuleResources.drawable.app_logo_circle, 1080, 1080)
        val resolution_4_3 = ResolutionInfo(4, "4:3", ModuleResources.drawable.app_logo_circle, ModuleResources.drawable.app_logo_circle, 1440, 1080)
        val resolution_3_4 = ResolutionInfo(5, "3:4", ModuleResources.drawable.app_logo_circle, ModuleResources.drawable.app_logo_circle, 1080, 1440)


        /**
         * Maps the type codes 1 to 5 back to the shared preset instances. Any other value throws
         * IllegalArgumentException.
         */
        fun getResolutionInfoByType(type: Int) = when (type) {
            1 -> resolution_9_16
            2 -> resolution_16_9
            3 -> resolution_1_1
            4 -> resolution_4_3
            5 -> resolution_3_4
            else -> throw IllegalArgumentException("error type")
        }

    }
}
