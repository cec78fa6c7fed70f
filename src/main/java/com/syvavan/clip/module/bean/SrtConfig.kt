/*
 * Holds the styling of one subtitle block (position, text and border colours, font, shadow and
 * opacity) and carries it across Android Parcels. Each companion factory builds a config from a
 * different SrtPosition preset. When no font is passed, each factory parses the JSON read through
 * KeyValueReader for the "defaultFontInfo" entry with GsonUtil, and leaves fontInfo null if
 * nothing is read. writeToParcel and Creator.createFromParcel must keep the same field order,
 * because the parcel carries no field names.
 */
package com.syvavan.clip.module.bean

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import com.syvavan.clip.module.util.GsonUtil
import app.core.KeyValueReader

/**
 * Colours are hex strings such as "#FFFFFF". Unset style fields default to white text, a black
 * border of width 4, no background or shadow, and full opacity (alpha 1).
 */
data class SrtConfig(
    var position: SrtPosition,
    var color: String = "#FFFFFF",
    var fontSize: Int = 61,
    // Falls back to the font stored under "defaultFontInfo"
    var fontInfo: FontInfo? = KeyValueReader.readString("defaultFontInfo", "key", FontInfo::class.java, "clazz", "defaultFontInfo")
        ?.let { GsonUtil.fromJson(it, FontInfo::class.java) as FontInfo? },
    var borderColor: String? = "#000000",
    var backgroundColor: String? = null,
    var shadowColor: String? = null,
    var shadowOffset: PointF? = null,
    var styleIndex: Int? = null,
    var borderWidth: Int? = 4,
    var alpha: Float = 1f
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SrtConfig> = Creator()

        /**
         * Uses a fixed SrtPosition built directly from literal coordinates and flags instead of a
         * named preset, while the other style fields keep the constructor defaults.
         */
        fun titleDefault(
            fontInfo: FontInfo? = null,
        ): SrtConfig {
            val position = SrtPosition(433f, 100f, true, false, 2)
            return SrtConfig(
                position = position,
                color = "#ffffff",
                fontSize = 61,
                fontInfo = fontInfo ?: KeyValueReader.readString("defaultFontInfo", "key", FontInfo::class.java, "clazz", "defaultFontInfo")
                    ?.let { GsonUtil.fromJson(it, FontInfo::class.java) as FontInfo? }
            )

        }

        /**
         * Passes the output width and height to SrtPosition.cartoonDefault for placement, then
         * resolves colour, size and font as the other factories do.
         */
        fun cartoonDefault(
            resolutionWidth: Float,
            resolutionHeight: Float,
            fontInfo: FontInfo? = null,
        ): SrtConfig {
            val position = SrtPosition.cartoonDefault(resolutionWidth, resolutionHeight)
            return SrtConfig(
                position = position,
                color = "#ffffff",
                fontSize = 61,
                fontInfo = fontInfo ?: KeyValueReader.readString("defaultFontInfo", "key", FontInfo::class.java, "clazz", "defaultFontInfo")
                    ?.let { GsonUtil.fromJson(it, FontInfo::class.java) as FontInfo? }
            )
        }

        fun default_(
            fontInfo: FontInfo? = null,
        ): SrtConfig {
            val position = SrtPosition.default__2()
            return SrtConfig(
                position = position,
                color = "#ffffff",
                fontSize = 61,
                fontInfo = fontInfo ?: KeyValueReader.readString("defaultFontInfo", "key", FontInfo::class.java, "clazz", "defaultFontInfo")
                    ?.let { GsonUtil.fromJson(it, FontInfo::class.java) as FontInfo? }
            )
        }

        /**
         * Placement comes from SrtPosition.defaultByHeight with the given height, and the
         * remaining fields resolve as in the other factories.
         */
        fun srtDefaultByHeight(
            height: Float,
            fontInfo: FontInfo? = null
        ): SrtConfig {
            val position = SrtPosition.defaultByHeight(height)
            return SrtConfig(
                position = position,
                color = "#ffffff",
                fontSize = 61,
                fontInfo = fontInfo ?: KeyValueReader.readString("defaultFontInfo", "key", FontInfo::class.java, "clazz", "defaultFontInfo")
                    ?.let { GsonUtil.fromJson(it, FontInfo::class.java) as FontInfo? }
            )
        }

        /**
         * Reverses the usual scheme, giving black text with a white border instead of white text
         * with the default black border.
         */
        fun marketingAccountDefault(
            fontInfo: FontInfo? = null,
        ): SrtConfig {
            return SrtConfig(
                position = SrtPosition.marketingAccountDefault(),
                fontInfo = fontInfo ?: KeyValueReader.readString("defaultFontInfo", "key", FontInfo::class.java, "clazz", "defaultFontInfo")
                    ?.let { GsonUtil.fromJson(it, FontInfo::class.java) as FontInfo? },
                color = "#000000",
                fontSize = 61,
                borderColor = "#ffffff",
            )
        }

    }

    // Makes a deep copy: position and fontInfo are copied and shadowOffset gets a new PointF, so
    // these objects are not shared with this config. When fontInfo is null, the copy reads the
    // stored default font again, so the copy can end up with a font that the source lacked.
    fun copy(): SrtConfig {
        return SrtConfig(
            position = position.copy(),
            color = color,
            fontSize = fontSize,
            fontInfo = fontInfo?.copy() ?: KeyValueReader.readString("defaultFontInfo", "key", FontInfo::class.java, "clazz", "defaultFontInfo")
                ?.let { GsonUtil.fromJson(it, FontInfo::class.java) as FontInfo? },
            borderColor = borderColor,
            backgroundColor = backgroundColor,
            shadowColor = shadowColor,
            shadowOffset = shadowOffset?.let { PointF(it.x, it.y) },
            styleIndex = styleIndex,
            borderWidth = borderWidth,
            alpha = alpha
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    // Nullable Ints and fontInfo are written as a presence flag (1 or 0), followed by the value
    // only when it is present. For example, styleIndex = 3 writes 1 then 3, while a null
    // styleIndex writes just 0.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        position.writeToParcel(dest, flags)
        dest.writeString(color)
        dest.writeInt(fontSize)
        fontInfo?.also {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        dest.writeString(borderColor)
        dest.writeString(backgroundColor)
        dest.writeString(shadowColor)
        // shadowOffset is written as a Parcelable and is read back using SrtConfig's class loader.
        dest.writeParcelable(shadowOffset, flags)
        styleIndex?.apply {
            dest.writeInt(1)
            dest.writeInt(this)
        } ?: dest.writeInt(0)
        borderWidth?.apply {
            dest.writeInt(1)
            dest.writeInt(this)
        } ?: dest.writeInt(0)
        dest.writeFloat(alpha)
    }

    class Creator : Parcelable.Creator<SrtConfig> {
        override fun createFromParcel(parcel: Parcel): SrtConfig {
            // Arguments are read positionally in exactly the order they were written. color is
            // asserted non-null because writeToParcel always writes a non-null color string.
            return SrtConfig(
                SrtPosition.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readInt(),
                if (parcel.readInt() == 0) null else FontInfo.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable(SrtConfig::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readFloat(),
            )
        }

        /**
         * Returns an all-null array of the requested size for the caller to fill.
         */
        override fun newArray(size: Int): Array<out SrtConfig?> {
            return arrayOfNulls<SrtConfig?>(size)
        }
    }

}
