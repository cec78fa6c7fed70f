/*
 * Handles taps on the timeline's cover image. It disables the image, posts a
 * ClickableResetRunnable after 500 ms, and opens SettingCoverAct only while the adapter's
 * coverEnabled is true.
 */
package app.music.adapter

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.syvavan.clip.module.ui.act.SettingCoverAct

class CoverClickListener(private val view: ImageView,private val adapter: ImgTimelineAdapter2) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        view.isClickable = false
        view.postDelayed(ClickableResetRunnable(view), 500)
        if (adapter.coverEnabled) {
            // adapter.context must be an Activity, because it is cast to start SettingCoverAct for
            // result with request code 123456; any other Context throws ClassCastException.
            val intent = Intent(adapter.context, SettingCoverAct::class.java)
            intent.putExtra("rateWidth", adapter.rateWidth)
            intent.putExtra("rateHeight", adapter.rateHeight)
            (adapter.context as Activity).startActivityForResult(intent, 123456)
        }
    }
}
