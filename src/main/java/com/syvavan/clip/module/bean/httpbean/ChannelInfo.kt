/*
 * A Parcelable pair of strings, written and read in the same order with token first; swapping
 * either side would swap the two values.
 */
package com.syvavan.clip.module.bean.httpbean

import android.os.Parcel
import android.os.Parcelable

/**
 * The Flutter side's user token and the task the screen works on; handed to screens in Intents.
 */
data class ChannelInfo(var token: String, var taskId: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(token)
        dest.writeString(taskId)
    }

    companion object CREATOR : Parcelable.Creator<ChannelInfo> {
        /**
         * A null read becomes an empty string, so neither field is null after reading back.
         */
        override fun createFromParcel(parcel: Parcel): ChannelInfo =
            ChannelInfo(parcel.readString() ?: "", parcel.readString() ?: "")

        override fun newArray(size: Int): Array<ChannelInfo?> = arrayOfNulls(size)
    }
}
