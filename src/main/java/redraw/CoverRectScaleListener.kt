/*
 * Implements the rect scale callback with an empty body, so every scale value passed in is
 * dropped.
 */
package redraw

import com.syvavan.clip.module.view.DrawRectParentView

/** The cover's frame container: a two-finger pinch on it does nothing (captions scale from the text dialog). */
class CoverRectScaleListener : DrawRectParentView.OnRectScaleListener {
    override fun onRectScale(scale: Float) {
    }
}
