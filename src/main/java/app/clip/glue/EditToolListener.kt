/*
 * Routes caption-list callbacks to VideoEditingAct: opening the srt panel, entering subtitle
 * editing, clearing the image selection, pausing on track updates and toggling subtitles.
 */
package app.clip.glue

import android.view.View
import app.editor.EditState
import app.music.adapter.CaptionListener
import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.cynevel.lib.utils.LogUtil

class EditToolListener(private val activity: VideoEditingAct) : CaptionListener {

    override fun onStartEdit() {
        activity.toggleSrtPanel(true)
    }

    override fun onSubtitleItemClick() {

        LogUtil.i(activity.logTag, "item 字幕被点击 srtNvsCaption:" + activity.currentCaption)

        with(activity.subtitleUI) {
            // Previews the subtitle caption and outlines its vertices in drawRect mode 0 before
            // the subtitle menu is shown.
            previewCaption = subtitleCaption
            editState = EditState.EDIT_SUBTEXT
            drawRect.visibility = View.VISIBLE
            drawRect.setDrawRect(subtitleVertices)
            drawRect.mode = 0
            drawRect.invalidate()
        }

        // 展示字幕编辑按钮
        activity.showSubtitleMenu()
    }

    override fun onImageSelectionCleared() {
        with(activity.imgAdapter) {
            // Resets and refreshes only when something is selected, so repeated calls don't rebind
            // the list.
            if (selectedIndex != -1) {
                selectedIndex = -1
                scratchIndex = -1
                notifyDataSetChanged()
            }
        }
    }

    override fun onTrackUpdate() {
        activity.pausePlayback()
    }

    override fun onSubtitleVisibilityChanged(visibility: Boolean) {

        // The flag is stored as given; when true the draw rect is also hidden, and the seek then
        // refreshes the srt shown.
        activity.draftBean.isCloseSrt = visibility

        if (visibility) {
            activity.setDrawRectVisibility(View.GONE)
        }

        activity.updateSubtitle(true)

        // 手动seek更新srt显示
        activity.seekTo(activity.currentPosition)

    }

    override fun onPreviewRefresh() {
        // 隐藏底部图标展示进度条模式
        activity.showBottomMenu()
    }
}
