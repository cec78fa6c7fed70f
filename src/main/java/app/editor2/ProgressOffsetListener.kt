/*
 * Maps seek bar progress to a font size 30 higher. It shows the size in the label and reports live
 * changes and the released value to the popup's size listener.
 */
package app.editor2

import android.widget.SeekBar
import android.widget.TextView
import com.syvavan.clip.module.widget.SrtStyleNewPopup
import kotlin.jvm.internal.Ref

internal class ProgressOffsetListener(
    private val label: Ref.ObjectRef<*>,
    private val popup: SrtStyleNewPopup
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress 0 gives size 30 and progress 20 gives 50; the same offset is applied on
        // release.
        val value = progress + 30
        (label.element as TextView).text = "$value"
        popup.fontSizeChangedListener?.onSizeChanged(value)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * While dragging, only onSizeChanged fires. The final size is sent on release.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Progress is read from the bar itself, so a null seekBar throws here.
        val value = seekBar?.progress!! + 30
        popup.fontSizeChangedListener?.onSizeSelected(value)
    }
}
