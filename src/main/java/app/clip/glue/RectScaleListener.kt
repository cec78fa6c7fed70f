/*
 * Takes the scale factor the frame container reports and ignores it, whatever its value.
 */
package app.clip.glue

import com.syvavan.clip.module.view.DrawRectParentView

/** The editor's frame container: a two-finger pinch on it does nothing (captions scale through the touch listener). */
class RectScaleListener : DrawRectParentView.OnRectScaleListener {
    override fun onRectScale(scale: Float) {
    }
}
