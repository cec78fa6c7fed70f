/*
 * Decodes any model Glide accepts (path is Any) into a Bitmap and passes it to the callback
 * through an anonymous CustomTarget that nothing else refers to.
 */
package com.syvavan.photoedit.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Image loading for the poster: a url, file path or uri as a bitmap, through Glide.
 */
object ImageUtil {

    /** The callback runs on the main thread once the bitmap is decoded; a failed load calls nothing. */
    fun loadBitmapWithGlide(context: Context, path: Any, callback: (Bitmap) -> Unit) {
        // Glide ties the request to the lifecycle of context, so a destroyed Activity or Fragment
        // ends the request.
        Glide.with(context)
            .asBitmap()
            .load(path)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback(resource)
                }

                // Empty because the target keeps no view or bitmap of its own to release.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
}
