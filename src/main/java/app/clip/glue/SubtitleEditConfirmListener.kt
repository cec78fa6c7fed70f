/*
 * Replaces one subtitle item with the lines of edited text. Each line becomes its own timeline
 * item at the original position, with ids, times and animation taken from the old item where
 * needed. The adapter list and the draft entry at that position are then updated, and the editor
 * is refreshed and recorded in history.
 */
package app.clip.glue

import app.editor2.OnStringConfirmListener
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.cynevel.lib.Global
import java.util.UUID

class SubtitleEditConfirmListener(
    private val activity: VideoEditingAct,
    private val item: CartoonTimelineItem,
    private val position: Int
) : OnStringConfirmListener {
    override fun onConfirm(text: String) {
        val s = activity.subtitleUI
        // The edit panel is closed after 50 ms on the main thread, not at once.
        Global.getMainThreadHandler().postDelayed(s.closeEditTask, 50)
        val list = text.split("\n").toList()
        // newSrtList turns the split lines into subtitle entries; how their times are chosen is
        // not set here.
        val newList = item.srt.newSrtList(list)
        val srtList = activity.srtAdapter
        val newItems = srtList.getItems()
        // The old item is kept so its id, end time and animation can be reused.
        val removeAt = newItems.removeAt(position)
        var index = newList.size - 1
        while (index >= 0) {
            val srt = newList[index]
            // Every new piece shares the old item's animation config object.
            srt.captionAnimationConfig = removeAt.srt.captionAnimationConfig
            newItems.add(
                position,
                CartoonTimelineItem(
                    if (index == 0) removeAt.id
                    else UUID.randomUUID().toString(),
                    srt.start ?: 0.0,
                    if (index == newList.size - 1)
                        removeAt.end else srt.end ?: 0.0,
                    srt
                )
            )
            index--
        }
        val list1 = newItems.map { it.copy() }//有坑,需要切断对象关联否则,修改了某项所有都会修改
        srtList.getItems().clear()
        srtList.getItems().addAll(list1)
        srtList.notifyDataSetChanged()
        // Only the entry at position is updated in the draft; any extra pieces are not added to
        // draftBean.srtList here.
        if (activity.draftBean.srtList.size > position) {
            activity.draftBean.srtList[position].srt = list1[position].srt
        }
        activity.srtAdapter.highlightCurrent()
        activity.updateSubtitle(true)
        activity.seekTo(activity.currentPosition)
        activity.toggleSrtPanel(false)
        activity.pushHistory(true)
    }
}
