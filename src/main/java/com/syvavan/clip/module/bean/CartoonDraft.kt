/*
 * Editor draft that parcels itself as one Gson JSON string instead of field by field, so the
 * parceled form matches how drafts are stored. Every constructor parameter has a default, so
 * Kotlin gives the class a no-argument constructor, and Gson starts from it. A key missing from
 * the JSON therefore keeps its default, for example isAuto true or srtIndex 0.
 */
package com.syvavan.clip.module.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A draft of the editor, stored as its JSON: the caption, picture and audio tracks, the length
 * (during, seconds), the look of the video and where it came from.
 */
data class CartoonDraft(
    var srtList: MutableList<CartoonTimelineItem> = ArrayList(),
    var imgList: MutableList<CartoonImgClip>? = ArrayList(),
    var name: String? = "",
    var during: Float = 0f,
    var isCloseSrt: Boolean = false,
    var coverPath: String? = null,
    var title: String = "",
    var effectDuration: Double? = null,
    var isAuto: Boolean = true,
    var modelId: String? = "",
    var textRewrite: String? = null,
    var taskId: String? = null,
    var isComplete: Boolean? = false,
    var titleIndex: Int = 0,
    var originImgList: MutableList<CartoonImgClip>? = null,
    var ratioWidth: Int? = null,
    var ratioHeight: Int? = null,
    var srtIndex: Int = 0,
    var ratioInfo: CartoonRatioInfo? = null,
    var localVideoPath: String? = null,
    var titleEffectConfig: FilterConfig? = null,
    var canvasIndex: Int = 0,
    var isEdit: Boolean = false,
    var effectList: MutableList<Int>? = ArrayList(),
    var timbreInfo: TimbreInfo? = null,
    var blurIndex: Int = 0,
    var isManual: Boolean = false,
    var textWaterMarkConfig: TextWaterMarkConfig? = null,
    var generateType: Int = 0,
    var isNewDraft: Boolean = false,
    var canvasWidth: Int? = null,
    var canvasHeight: Int? = null,
    var imageQualityId: Int? = null,
    var drawnType: Int? = null,
    var dragTextArr: List<Any>? = null,
    var localId: Long? = null,
    var audioList: MutableList<CartoonImgClip> = ArrayList(),
    var audioPath: String = ""
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Written as its JSON, the form drafts are stored in.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Gson walks every field, nested clip lists and configs included, so the parcel carries
        // one string whose size grows with the draft.
        dest.writeString(Gson().toJson(this))
    }

    companion object CREATOR : Parcelable.Creator<CartoonDraft> {
        /**
         * A new Gson reads the string back, so the JSON must match this class's field names.
         */
        override fun createFromParcel(parcel: Parcel): CartoonDraft =
            Gson().fromJson(parcel.readString(), CartoonDraft::class.java)

        /**
         * A sized array of nulls for the platform to fill.
         */
        override fun newArray(size: Int): Array<CartoonDraft?> = arrayOfNulls(size)
    }
}
