/*
 * A naming rule made Parcelable; its nicknames are written as a typed list of Child, after the
 * name.
 */
package com.syvavan.clip.module.bean.httpbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A naming rule (one tab of the nickname dialog) and its nicknames.
 */
data class Rule(var name: String? = null, var child: MutableList<Child> = mutableListOf()) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeTypedList(child)
    }

    companion object CREATOR : Parcelable.Creator<Rule> {
        override fun createFromParcel(parcel: Parcel): Rule {
            val name = parcel.readString()
            val child = mutableListOf<Child>()
            // readTypedList fills the fresh list with Child.CREATOR, mirroring writeTypedList; the
            // name is read first because it was written first.
            parcel.readTypedList(child, Child.CREATOR)
            return Rule(name, child)
        }

        override fun newArray(size: Int): Array<Rule?> = arrayOfNulls(size)
    }
}
