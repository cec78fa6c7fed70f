/*
 * Glide listener for PictureActivity that resumes the postponed shared-element enter transition
 * once loading ends, whether it succeeded or failed. On success it also makes the full image view
 * visible five seconds later. Both callbacks return false, so Glide still delivers the result or
 * error to the target.
 */
package app.clip.glue

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.syvavan.clip.module.ui.act.PictureActivity

class PictureLoadListener(private val activity: PictureActivity) : RequestListener<Drawable> {

    private fun onImageShown(drawable: Drawable?) {
        val w = drawable?.intrinsicWidth ?: 0
        val h = drawable?.intrinsicHeight ?: 0
        activity.startPostponedEnterTransition()
        // The runnable goes through the image view's own handler, so it runs on the main thread
        // after 5000 ms.
        activity.viewBinding.ivRealImage.postDelayed({
            makeImageVisible(activity)
        }, 5000)
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        // Starting the transition on failure too keeps the screen from waiting on a postponed
        // transition that would never start.
        activity.startPostponedEnterTransition()
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        onImageShown(resource)
        return false
    }

    companion object {
        fun makeImageVisible(activity: PictureActivity) {
            activity.viewBinding.ivRealImage.visibility = View.VISIBLE
        }
    }
}
