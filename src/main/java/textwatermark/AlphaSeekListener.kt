/*
 * Shows the seek bar's progress as a number in the fragment's textAlpha label. The touch start and
 * stop callbacks do nothing.
 */
package textwatermark

import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener

class AlphaSeekListener(val fragment: AlphaFragment) : OnSeekBarChangeListener{
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        fragment.binding!!.textAlpha.text = progress.toString();
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
       ;
    }
}
