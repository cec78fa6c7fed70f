/*
 * A caption line that can be cut into shorter captions and sent through a Parcel; writeToParcel
 * and CREATOR must keep the same field order, or the fields are read into the wrong places.
 */
package com.syvavan.clip.module.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The text of a caption and its span (ms); textRewrite is the rewritten text, prompt the picture
 * prompt of the line.
 */
data class Srt(
    var start: Double = 0.0,
    var end: Double = 0.0,
    var text: String? = "",
    var textRewrite: String? = "",
    var prompt: String? = null,
    var originText: String? = null,
    var captionAnimationConfig: CaptionAnimationConfig? = null
) : Parcelable {

    /**
     * One caption per line of lines, sharing this caption's span by the lines' lengths: "ab" and
     * "abcd" over 0 to 600 give 0 to 200 and 200 to 600. Empty lines count as one character.
     */
    fun newSrtList(lines: List<String>): List<Srt> {
        // Each line weighs its length, at least 1, so an empty line still gets a slice and total
        // is never zero for a non-empty list; an empty list gives an empty result.
        val weights = lines.map { maxOf(it.length, 1) }
        val total = weights.sum().toDouble()
        var from = start
        var done = 0
        return lines.mapIndexed { i, line ->
            done += weights[i]
            // The last piece ends at end exactly, so Double rounding leaves no gap; e.g. "a", "",
            // "abc" over 0 to 1000 weigh 1, 1, 3 and give 0-200, 200-400, 400-1000.
            val to = if (i == lines.size - 1) end else start + (end - start) * done / total
            // copy keeps textRewrite, prompt, originText and the animation config on every piece,
            // and from moves on so the pieces touch.
            copy(start = from, end = to, text = line).also { from = to }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(start)
        dest.writeDouble(end)
        dest.writeString(text)
        dest.writeString(textRewrite)
        dest.writeString(prompt)
        dest.writeString(originText)
        dest.writeSerializable(captionAnimationConfig)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Srt> = object : Parcelable.Creator<Srt> {
            override fun createFromParcel(parcel: Parcel): Srt = Srt(
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as CaptionAnimationConfig?
            )

            override fun newArray(size: Int): Array<Srt?> = arrayOfNulls(size)
        }
    }
}
