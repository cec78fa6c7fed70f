/*
 * Timeline clip that, like the draft holding it, parcels as one Gson JSON string, so filters,
 * keyframes and Animation need no parcel code of their own. Timeline times and file trims use
 * different units. A clip covering the first 2 s of the timeline that uses the file from 1 s to 3
 * s has start 0.0, end 2000.0, trimIn 1000000 and trimOut 3000000.
 */
package com.syvavan.clip.module.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A clip of the picture track: a picture, video or audio file placed from start to end on the
 * timeline (ms), the part of the file used (trimIn to trimOut, µs) and its look.
 */
data class CartoonImgClip(
    var duration: Int = 0,
    var path: String? = null,
    var failImgUrl: String? = null,
    var start: Double = 0.0,
    var end: Double = 0.0,
    var trimIn: Long = 0,
    var trimOut: Long = 0,
    var trackType: Int = 1,
    var scene: Int = 0,
    var filter: FilterConfig? = null,
    var border: FilterConfig? = null,
    var specialEffect: FilterConfig? = null,
    var isMirror: Boolean = false,
    var keyframes: MutableList<Int>? = null,
    var text: String? = null,
    var prompt: String? = null,
    var originalImage: String? = null,
    var clipType: Int = 0,
    var videoBackgroundConfig: VideoBackgroundConfig? = null,
    var failPath: String? = null,
    var url: String? = null,
    var effect: Int? = -1,
    var error: Boolean = false,
    var type: Int = 0,
    var isSelect: Boolean = false,
    var animation: Animation? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Written as its JSON, the form drafts are stored in.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(this))
    }

    /**
     * The placement of a clip's picture: offset, scale and rotation.
     */
    data class Animation(
        var transX: Double = 0.0,
        var transY: Double = 0.0,
        var scaleX: Double = 1.0,
        var scaleY: Double = 1.0,
        var rotation: Double = 0.0
    )

    companion object CREATOR : Parcelable.Creator<CartoonImgClip> {
        /**
         * Keys missing from the JSON keep their defaults, such as trackType 1 and effect -1, and
         * an Animation read without scaleX or scaleY keeps 1.0.
         */
        override fun createFromParcel(parcel: Parcel): CartoonImgClip =
            Gson().fromJson(parcel.readString(), CartoonImgClip::class.java)

        override fun newArray(size: Int): Array<CartoonImgClip?> = arrayOfNulls(size)
    }
}
