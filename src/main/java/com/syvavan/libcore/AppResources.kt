/*
 * Gives the module's dp dimension ids as plain properties, each equal to the R.dimen id of the
 * same name; only the sizes listed here can be read this way.
 */
package com.syvavan.libcore

/** The library's resource ids that callers read through this holder. */
object AppResources {
    /**
     * The lower-case object name mirrors R's nested class, so call sites read
     * AppResources.dimen.dp_8 the way they would read R.dimen.dp_8.
     */
    object dimen {
        val dp_1 = R.dimen.dp_1
        val dp_2 = R.dimen.dp_2
        val dp_3 = R.dimen.dp_3
        val dp_6 = R.dimen.dp_6
        val dp_8 = R.dimen.dp_8
        val dp_10 = R.dimen.dp_10
        val dp_12 = R.dimen.dp_12
        val dp_16 = R.dimen.dp_16
        val dp_18 = R.dimen.dp_18
        val dp_38 = R.dimen.dp_38
        val dp_44 = R.dimen.dp_44
        val dp_45 = R.dimen.dp_45
        val dp_54 = R.dimen.dp_54
        val dp_105 = R.dimen.dp_105
        val dp_145 = R.dimen.dp_145
        val dp_320 = R.dimen.dp_320
    }
}
