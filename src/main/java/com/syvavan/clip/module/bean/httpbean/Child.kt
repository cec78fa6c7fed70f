/*
 * A single nullable name made Parcelable, so a Rule can write its list of these with
 * writeTypedList.
 */
package com.syvavan.clip.module.bean.httpbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A nickname of a naming rule.
 */
data class Child(var name: String? = null) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<Child> {
        /**
         * The name reads back as written, null included.
         */
        override fun createFromParcel(parcel: Parcel): Child = Child(parcel.readString())

        override fun newArray(size: Int): Array<Child?> = arrayOfNulls(size)
    }
}
