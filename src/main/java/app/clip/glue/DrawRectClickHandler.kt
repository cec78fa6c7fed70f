/*
 * Answers frame taps with no action, whatever mode value the frame reports.
 */
package app.clip.glue

import com.syvavan.clip.module.view.DrawRect

/** The editor's caption frame: a tap on the frame itself does nothing more (the touch listener edits). */
class DrawRectClickHandler : DrawRect.DrawRectClickListener {
    override fun onDrawRectClick(mode: Int) {
    }
}
