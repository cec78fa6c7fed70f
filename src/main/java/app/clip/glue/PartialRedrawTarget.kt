/*
 * Glide target that, once a bitmap loads, stores its width and height as the activity's canvas
 * size and sets it as the ring brush view's background. The canvas size therefore always matches
 * the loaded image. Clearing the load does nothing.
 */
package app.clip.glue

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.syvavan.clip.module.ui.act.PartialRedrawActivity

class PartialRedrawTarget(private val activity: PartialRedrawActivity) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        activity.canvasWidth = resource.width
        activity.canvasHeight = resource.height
        activity.viewBinding.ringBrushView.setBackgroundBitmap(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) = Unit
}
