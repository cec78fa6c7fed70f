/*
 * Shows or hides the caption layer of the EliminationFragment's stream view model when subtitle
 * visibility changes. Only that callback does anything; the other five overrides are empty.
 */
package app.elimination

import app.music.adapter.CaptionListener

/**
 * 字幕显示状态监听器。
 * 关闭字幕时隐藏字幕层，开启字幕时按字幕列表重新显示。
 */
class CaptionVisibilityListener(val fragment: EliminationFragment) : CaptionListener {

    /** 字幕开关状态改变：true-隐藏字幕，false-加载字幕 */
    override fun onSubtitleVisibilityChanged(isVisible: Boolean) {
        // Returns unless the adapter, the view model and its caption data all exist, which lets
        // the branches below use !! on them.
        if (fragment.strtAdapter == null || fragment.nvsSteamViewModel == null || fragment.nvsSteamViewModel!!.captionData == null) {
            return
        }
        // A true flag hides the captions, and false shows them again from the adapter's current
        // items.
        if (isVisible) {
            //关闭字幕
            fragment.nvsSteamViewModel?.hideCaption()
        } else {
            //加载字幕
            fragment.nvsSteamViewModel
                ?.showCaption(
                    fragment.strtAdapter?.getItems()!!,
                    fragment.nvsSteamViewModel!!.captionData!!
                )
        }
    }

    override fun onStartEdit() {}
    override fun onSubtitleItemClick() {}
    override fun onImageSelectionCleared() {}
    override fun onTrackUpdate() {}
    override fun onPreviewRefresh() {}
}
