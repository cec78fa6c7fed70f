/*
 * Font choice that crosses screens as a Parcelable, writing name, url, the default flag and path,
 * and reading them back in that order.
 */
package com.syvavan.clip.module.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A caption font: its name, where to download it, whether it is the system font, and its file
 * once downloaded.
 */
data class FontInfo(
    var name: String? = "",
    var url: String? = "",
    var isDefault: Boolean = false,
    var path: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(url)
        // The flag travels as 1 or 0.
        dest.writeInt(if (isDefault) 1 else 0)
        dest.writeString(path)
    }

    companion object {
        /**
         * JvmField publishes CREATOR as the static field that Android's parcel reader looks up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FontInfo> = object : Parcelable.Creator<FontInfo> {
            // Nullable strings come back as written, null included.
            override fun createFromParcel(parcel: Parcel): FontInfo =
                FontInfo(parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readString())

            override fun newArray(size: Int): Array<FontInfo?> = arrayOfNulls(size)
        }
    }
}
