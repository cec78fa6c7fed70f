/*
 * Music cell tap: it disables the view for 150 ms and selects the cell, so data index 2 becomes
 * selectedIndex 3, then redraws every cell.
 */
package app.music.adapter

import android.view.View
import com.syvavan.clip.module.view.TimeLineAudioView

/**
 * 配乐时间线上的点击：选中该项
 */
class TimelineSrtClickListener(private val view: TimeLineAudioView, private val adapter: TimelineSrtAdapter, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        view.isClickable = false
        view.postDelayed(ClickableResetRunnable(view), 150)
        // index is a data index; selectedIndex holds the adapter position.
        adapter.selectedIndex = index + 1
        adapter.notifyDataSetChanged()
    }
}
