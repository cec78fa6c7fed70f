/*
 * Handles a tap on one clip in the storyboard timeline. It briefly disables the tapped view and
 * clears any subtitle selection in the host. It then moves the adapter's selection to this clip
 * and rebinds both the old and new rows. Finally it pauses playback, shows the bottom menu, and
 * reports the new adapter position through onSelect.
 */
package app.music.adapter

import android.view.View
import com.syvavan.clip.module.view.TimelineImgView

/**
 * 分镜时间线上的分镜点击，防止快速点击
 */
class TimelineItemClickListener(private val view: TimelineImgView, private val adapter: ImgTimelineAdapter2, private val index: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        view.isClickable = false
        // The view is disabled at once, and a ClickableResetRunnable is posted 150 ms later.
        view.postDelayed(ClickableResetRunnable(view),150)
        val editorHost = adapter.editorHost
        // Clearing the subtitle list's selection only when one exists avoids rebinding that whole
        // list on every clip tap.
        if (editorHost != null) {
            // 取消字幕列表的选中状态
            val srtAdapter = editorHost.act.srtAdapter
            if (srtAdapter.selectedIndex != -1) {
                srtAdapter.selectedIndex = -1
                srtAdapter.notifyDataSetChanged()
            }
        }
        // The old position is kept so that its handles are redrawn hidden after the selection
        // moves.
        val prevIndex = adapter.selectedIndex
        adapter.selectedIndex = index + 1 // +1 因为有占位项
        adapter.handlesHidden = false
        adapter.notifyItemChanged(prevIndex)
        adapter.notifyItemChanged(adapter.selectedIndex)
        adapter.editorHost?.act?.pausePlayback()
        adapter.editorHost?.act?.showBottomMenu()
        // onSelect receives the adapter position, which is the clip index + 1.
        adapter.onSelect.invoke(adapter.selectedIndex)
    }
}
