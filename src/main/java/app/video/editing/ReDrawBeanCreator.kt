/*
 * Rebuilds a ReDrawBean from a Parcel, reading the fields in the same order writeToParcel wrote
 * them.
 */
package app.video.editing

import android.os.Parcel
import android.os.Parcelable

class ReDrawBeanCreator : Parcelable.Creator<ReDrawBean> {
    override fun createFromParcel(parcel: Parcel): ReDrawBean = ReDrawBean(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    override fun newArray(size: Int): Array<ReDrawBean?> = arrayOfNulls(size)
}
