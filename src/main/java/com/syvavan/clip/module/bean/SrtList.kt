/*
 * Wraps a possibly null list of Srt entries so it can pass through an Android Parcel, and writes
 * each entry with Srt's own parcel logic.
 */
package com.syvavan.clip.module.bean

import android.os.Parcel
import android.os.Parcelable

data class SrtList(
    val content: List<Srt>?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SrtList> {
        override fun newArray(size: Int): Array<SrtList?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): SrtList {
            // A leading 0 restores null, so a null list and an empty list stay distinct: an empty
            // list writes 1 followed by a size of 0.
            val list = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<Srt>(size).apply {
                    repeat(size) {
                        add(Srt.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            return SrtList(list)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        content?.also {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { srt ->
                srt.writeToParcel(dest, flags)
            }
        } ?: dest.writeInt(0)
    }
}
