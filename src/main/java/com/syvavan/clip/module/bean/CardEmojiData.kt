/*
 * Emoji record that crosses screens as a Parcelable, writing its five fields and reading them back
 * in the same order.
 */
package com.syvavan.clip.module.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * An emoji picture (from the server or the phone's gallery), when it was last used (null if
 * never) and the work it was added in.
 */
data class CardEmojiData(
    var id: String = "",
    var url: String? = null,
    var isLocal: Boolean = false,
    var lastUsedTimestamp: Long? = null,
    var workId: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(url)
        // Sent as 1 or 0; reading takes any non-zero value as true.
        dest.writeInt(if (isLocal) 1 else 0)
        // writeValue tags the value's type, so a null timestamp comes back as null rather than 0.
        dest.writeValue(lastUsedTimestamp)
        dest.writeString(workId)
    }

    companion object CREATOR : Parcelable.Creator<CardEmojiData> {
        /**
         * A null id read from the parcel becomes an empty string.
         */
        override fun createFromParcel(parcel: Parcel): CardEmojiData = CardEmojiData(
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readValue(Long::class.java.classLoader) as Long?,
            parcel.readString()
        )

        override fun newArray(size: Int): Array<CardEmojiData?> = arrayOfNulls(size)
    }
}
