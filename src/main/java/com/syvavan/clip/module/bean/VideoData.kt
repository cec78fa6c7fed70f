/*
 * A chosen video that can travel in a Parcel: writeToParcel and createFromParcel keep the same
 * field order, and every time field is in milliseconds.
 */
package com.syvavan.clip.module.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A video chosen for a work: its file, length and the trimmed range (ms); isChange marks one
 * replaced by the user.
 */
data class VideoData(
    var path: String = "",
    var duration: Long = 0,
    var originalDuration: Long = 0,
    var trimIn: Long = 0,
    var trimOut: Long = 0,
    var isChange: Boolean = false
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeLong(duration)
        dest.writeLong(originalDuration)
        dest.writeLong(trimIn)
        dest.writeLong(trimOut)
        // isChange goes out as 1 or 0 and reads back as true for any non-zero value.
        dest.writeInt(if (isChange) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<VideoData> {
        /**
         * A null path read from the parcel becomes an empty string, matching the non-null field.
         */
        override fun createFromParcel(parcel: Parcel): VideoData = VideoData(
            parcel.readString() ?: "",
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<VideoData?> = arrayOfNulls(size)
    }
}
