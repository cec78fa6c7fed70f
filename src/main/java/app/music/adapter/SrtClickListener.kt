/*
 * Subtitle cell tap: it blocks repeats for 150 ms, stores the selection and redraws. It then
 * passes the item to the adapter's click callback and tells the CaptionListener.
 */
package app.music.adapter

import android.view.View
import com.syvavan.clip.module.view.TimelineSrtView

/**
 * 字幕时间线上的字幕点击，防止快速点击
 */
class SrtClickListener(private val view: TimelineSrtView, private val adapter: SrtTimelineAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        view.isClickable = false
        view.postDelayed(ClickableResetRunnable(view), 150)
        // position is the adapter position; the item sits one before it (leading placeholder).
        adapter.selectedIndex = position
        adapter.hasSelection = true
        adapter.notifyDataSetChanged()
        // position must be at least 1; for example, position 3 reads item 2.
        adapter.clickListener(adapter.getItems()[position - 1])
        adapter.listener?.onSubtitleItemClick()
    }
}
