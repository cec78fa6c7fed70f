/*
 * Answers DrawRect clicks on the cover with an empty body and ignores mode.
 */
package redraw

import com.syvavan.clip.module.view.DrawRect

/** The cover's caption frame: a tap on the frame itself does nothing more. */
class CoverDrawRectClickListener : DrawRect.DrawRectClickListener {
    override fun onDrawRectClick(mode: Int) {
    }
}
