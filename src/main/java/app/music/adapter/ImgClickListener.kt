/*
 * Transition cell tap: it blocks further taps for 150 ms, selects the cell and redraws the list,
 * so index 0 selects position 1.
 */
package app.music.adapter

import android.view.View
import com.syvavan.clip.module.view.TimeLineTransitionView

/**
 * 转场时间线上的点击：选中该项
 */
class ImgClickListener(private val view: TimeLineTransitionView, private val adapter: ImgTimelineAdapter, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        view.isClickable = false
        view.postDelayed(ClickableResetRunnable(view), 150)
        // index is a clips index; selectedIndex holds the adapter position.
        adapter.selectedIndex = index + 1
        // A full refresh also redraws the cell that was selected before.
        adapter.notifyDataSetChanged()
    }
}
