/*
 * Shows the seek bar progress in the label and sends it unchanged to the popup's listener as an
 * alpha value, both while dragging and again on release.
 */
package app.editor2

import android.widget.SeekBar
import android.widget.TextView
import com.syvavan.clip.module.widget.SrtStyleNewPopup
import kotlin.jvm.internal.Ref

internal class ProgressSeekListener(
    private val label: Ref.ObjectRef<*>,
    private val popup: SrtStyleNewPopup
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        (label.element as TextView).text = "$progress"
        // Unlike the size listener, a null fontSizeChangedListener throws here instead of being
        // skipped.
        popup.fontSizeChangedListener!!.onAlphaChanged(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val value = seekBar?.progress!!
        popup.fontSizeChangedListener!!.onAlphaChanged(value)
    }
}
