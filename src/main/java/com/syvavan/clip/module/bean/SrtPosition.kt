/*
 * Stores a subtitle position as x and y coordinates, two flags and an integer type, and lets it
 * travel in an Android Parcel. The companion object holds shared preset positions and factory
 * methods. The lookup hands out copies of presets, so callers can change the var fields without
 * altering the shared instances.
 */
package com.syvavan.clip.module.bean

import android.os.Parcel
import android.os.Parcelable

data class SrtPosition(var x: Float, var y: Float,var isMidX:Boolean,var isMidY:Boolean,var type:Int) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in the order x, y, isMidX, isMidY, type, with booleans stored as 1 or 0;
     * createFromParcel reads them in the same order, so both must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(x)
        dest.writeFloat(y)
        dest.writeInt(if (isMidX) 1 else 0)
        dest.writeInt(if (isMidY) 1 else 0)
        dest.writeInt(type)
    }

    /**
     * Builds a fresh instance with the same five values, which the lookup below uses so the shared
     * presets stay unchanged.
     */
    fun copy(): SrtPosition {
        return SrtPosition(x, y, isMidX, isMidY, type)
    }

    class Creator : Parcelable.Creator<SrtPosition> {
        override fun createFromParcel(parcel: Parcel): SrtPosition {
            return SrtPosition(
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SrtPosition?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which Android's Parcel looks up by name
         * when it recreates the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SrtPosition> = Creator()

        private val srtPosition_9_16_mid = SrtPosition(419f, 912f, true, true, 2)
        private val srtPosition_9_16_to_16_9_bottom = SrtPosition(419f, 1313f, true, false, 2)
        private val srtPosition_9_16_to_4_3_bottom = SrtPosition(419f, 1412f, true, false, 2)
        private val srtPosition_9_16_to_1_1_bottom = SrtPosition(419f, 1540f, true, false, 2)

        private val srtPosition_16_9_mid = SrtPosition(831f, 488f, true, true, 2)
        val srtPosition_16_9_bottom = SrtPosition(831f, 927f, true, false, 2)
        private val srtPosition_1_1_mid = SrtPosition(419f, 492f, true, true, 2)
        private val srtPosition_1_1_bottom = SrtPosition(419f, 888f, true, false, 2)

        private val srtPosition_4_3_mid = SrtPosition(433f, 361f, true, true, 2)
        private val srtPosition_4_3_bottom = SrtPosition(433f, 719f, true, false, 2)

        private val srtPosition_3_4_mid = SrtPosition(419f, 672f, true, true, 2)
        private val srtPosition_3_4_bottom = SrtPosition(419f, 1078f, true, false, 2)
        private val srtPosition_none = SrtPosition(-1f, -1f, true, false, 1)

        /**
         * Centres x and places y at four fifths of the height; for 1080 by 1920 this gives (540,
         * 1536).
         */
        fun default_(width: Float, height: Float): SrtPosition {
            return SrtPosition(
                width / 2,
                height * 4 / 5,
                true,
                false,
                2
            )
        }

        fun default__2(): SrtPosition {
            return SrtPosition(433f, 819f, true, false, 2)
        }

        fun marketingAccountDefault(): SrtPosition {
            return SrtPosition(419f, 1370f, true, false, 2)
        }

        /**
         * x stays fixed while y is five sixths of the height, so a height of 1920 gives y 1600.
         */
        fun defaultByHeight(height: Float): SrtPosition {
            return SrtPosition(433f, height * 5 / 6, true, false, 2)
        }

        /**
         * For 1080 by 1920 this yields (648, 1536): three fifths of the width and four fifths of
         * the height.
         */
        fun cartoonDefault(resolutionWidth: Float, resolutionHeight: Float): SrtPosition {
            return SrtPosition(
                resolutionWidth * 3 / 5,
                resolutionHeight * 4 / 5,
                true,
                false,
                2
            )
        }

        // type: 1 = 9:16, 2 = 16:9, 3 = 1:1, 4 = 4:3, 5 = 3:4; srtPosition 2 = bottom, otherwise middle
        fun getDefaultSrtPositionByOldPosition(type: Int, contentType: Int,srtPosition: Int): SrtPosition {
            // Type 1 also depends on contentType; a contentType other than 1, 2 or 3 skips these
            // branches and drops to the final return. For example, type 1, contentType 2 and
            // srtPosition 2 return a copy of the 9_16_to_4_3 bottom preset.
            if(type== 1){
                if(contentType== 1){
                    return if(srtPosition== 2) srtPosition_9_16_to_16_9_bottom.copy() else srtPosition_9_16_mid.copy()
                }else if(contentType== 2){
                    return if(srtPosition== 2) srtPosition_9_16_to_4_3_bottom.copy() else srtPosition_9_16_mid.copy()
                }else if(contentType== 3){
                    return if(srtPosition== 2) srtPosition_9_16_to_1_1_bottom.copy() else srtPosition_9_16_mid.copy()
                }
            }
            if(type== 2) return if(srtPosition== 2) {srtPosition_16_9_bottom.copy()} else srtPosition_16_9_mid.copy()
            if(type== 3) return if(srtPosition== 2) {srtPosition_1_1_bottom.copy()} else srtPosition_1_1_mid.copy()
            if(type== 4) return if(srtPosition== 2) {srtPosition_4_3_bottom.copy()} else srtPosition_4_3_mid.copy()
            if(type== 5) return if(srtPosition== 2) {srtPosition_3_4_bottom.copy()} else srtPosition_3_4_mid.copy()
            // Reached for any type outside 1 to 5 and for type 1 with an unmatched contentType;
            // here and in every branch above, any srtPosition other than 2 picks the mid preset.
            return if(srtPosition== 2) srtPosition_9_16_to_16_9_bottom.copy() else srtPosition_9_16_mid.copy()
        }
    }
}
