/*
 * Holds a role's name and description, with an optional previous name, and can be passed through a
 * Parcel. Writing and reading use the same field order: name, desc, oldName.
 */
package com.syvavan.clip.module.bean

import android.os.Parcel
import android.os.Parcelable

data class RoleBean(var name: String, var desc: String, var oldName: String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(desc)
        dest.writeString(oldName)
    }

    companion object CREATOR : Parcelable.Creator<RoleBean> {
        override fun createFromParcel(parcel: Parcel): RoleBean {
            return RoleBean(parcel)
        }

        override fun newArray(size: Int): Array<RoleBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A null name or desc throws
     * NullPointerException.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString())
}
