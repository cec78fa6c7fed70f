/*
 * A Parcelable value holding an audio clip's path and duration. It is written and read by hand in
 * a fixed order: path as a string, then duration as an int.
 */
package com.syvavan.clip.module.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * @Description:声音原件数据类
 * @Packagename: com.syvavan.clip.module.bean
 */

data class AudioData(
    /**
     * 声音原件的path
     */
    var path: String = "",

    /**
     * 声音原件的duration
     */
    var duration: Int = 0
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeInt(duration)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioData> = Creator()
    }

    class Creator : Parcelable.Creator<AudioData> {
        override fun createFromParcel(source: Parcel): AudioData {
            // Fields are read in the same order writeToParcel writes them. A null path in the
            // parcel throws here because of the non-null assertion.
            return AudioData(source.readString()!!, source.readInt())
        }

        override fun newArray(size: Int): Array<AudioData?> {
            return arrayOfNulls(size)
        }

    }
}
