package com.syvavan.photoedit.utils

import android.content.Context

/**
 * Text size conversions.
 */
object TextSizeHelper {
    /** A size in px as sp at the device's font scale. */
    fun pxToSp(context: Context, px: Float): Float = px / context.resources.displayMetrics.scaledDensity
}
