/*
 * Handles the title font panel. Size changes and final size selections both store the size through
 * the view model, push the returned config onto the title caption and refresh the subtitle UI.
 * Alpha changes update only the caption's opacity. Every path ends by seeking to the current
 * position.
 */
package app.clip.glue

import com.syvavan.clip.module.ui.act.VideoEditingAct
import app.editor2.OnSizeChangeListener

class FontSizeListener(private val activity: VideoEditingAct) : OnSizeChangeListener {
    override fun onSizeChanged(size: Int) {
        val config = activity.mViewModel.saveTitleFontSize(size)
        activity.nsvSteamViewModel.updateCaptionConfig(activity.titleCaption, config)
        activity.subtitleUI.updateCaption(activity.titleCaption)
        activity.seekTo(activity.currentPosition)
    }

    override fun onAlphaChanged(alpha: Int) {
        // Alpha arrives as a percentage, so 100 becomes 1.0f and 40 becomes 0.4f.
        activity.mViewModel.updateCaptionAlpha(activity.titleCaption, alpha / 100f)
        activity.seekTo(activity.currentPosition)
    }

    override fun onSizeSelected(size: Int) {
        val config = activity.mViewModel.saveTitleFontSize(size)
        activity.nsvSteamViewModel.updateCaptionConfig(activity.titleCaption, config)
        activity.subtitleUI.updateCaption(activity.titleCaption)
        activity.seekTo(activity.currentPosition)
    }
}
