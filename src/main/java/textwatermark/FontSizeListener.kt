/*
 * Shows the size seek bar's value in its label. When the fragment has an owner whose dialog holds
 * a caption model, it also sets the current caption's font size to that value and redraws the
 * caption.
 */
package textwatermark

import android.widget.SeekBar
import com.cynevel.lib.utils.LogUtil

class FontSizeListener(
    private val fragment: TextWaterMarkColorFragment
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {

        fragment.binding!!.txtSrtSize.text = progress.toString()

        fragment.owner?.let { owner ->

            LogUtil.i(
                "TextWaterMarkDialog",
                "字体大小改变"
            )

            owner.dialog.captionHolder?.let { model ->

                LogUtil.i(
                    model.cover.logTag,
                    "字体大小:$progress"
                )

                model.cover.currentCaption!!.setFontSize(progress.toFloat())

                // Seeking to 0 and then refreshing the draw rect redraws the caption with its new
                // size, as StyleApplier does after a style change.
                model.cover.seekTo(0)
                model.cover.refreshDrawRect()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
