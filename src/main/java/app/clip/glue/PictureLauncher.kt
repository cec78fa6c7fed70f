/*
 * Opens PictureActivity for an image URL with a shared-element transition from the tapped
 * ImageView, logging the URL first.
 */
package app.clip.glue

import android.app.ActivityOptions
import android.content.Intent
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.syvavan.clip.module.ui.act.PictureActivity
import com.cynevel.lib.utils.LogUtil

object PictureLauncher {

    /**
     * 启动 PictureActivity
     *
     * @param context FragmentActivity 上下文
     * @param url 图片地址
     * @param imageView 用于共享元素动画的 ImageView
     */
    fun startPictureActivity(context: FragmentActivity, url: String, imageView: ImageView) {
        LogUtil.i("PictureActivity", "start: $url")

        val intent = Intent(context, PictureActivity::class.java).apply {
            putExtra("url", url)
        }

        // "sharedImage" is the transition name. The matching view in the opened screen must carry
        // the same name for the image to animate across.
        val options = ActivityOptions.makeSceneTransitionAnimation(
            context,
            imageView,
            "sharedImage"
        )
        context.startActivity(intent, options.toBundle())
    }
}
