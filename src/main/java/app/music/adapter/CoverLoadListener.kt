/*
 * Glide listener for timeline cover loads that logs each failure under the tag ImgTimelineAdapter.
 */
package app.music.adapter

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cynevel.lib.utils.LogUtil

/**
 * Logs the cover load; returning false lets Glide put the result in the view as usual.
 */
class CoverLoadListener : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        // The model printed is the request's source, so the log says which cover failed.
        LogUtil.e("ImgTimelineAdapter", "cover load failed: $model")
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        // Successful loads pass through without logging.
        return false
    }
}
