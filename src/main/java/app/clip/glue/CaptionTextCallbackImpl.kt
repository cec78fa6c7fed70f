/*
 * Copies edited text into the activity's current caption when one exists, re-seeks to the current
 * position to redraw the frame, and hands that caption to the subtitle UI.
 */
package app.clip.glue

import app.editor2.OnTextChangeListener
import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.meicam.sdk.NvsTimelineCaption

class CaptionTextCallbackImpl(private val activity: VideoEditingAct) : OnTextChangeListener {
    override fun onTextChanged(text: String) {
        val caption: NvsTimelineCaption? = activity.currentCaption
        caption?.text = text
        activity.seekTo(activity.currentPosition)
        activity.subtitleUI.updateCaption(activity.currentCaption)
    }
}
