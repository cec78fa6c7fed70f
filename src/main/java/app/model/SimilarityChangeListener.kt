/*
 * Seek bar listener that writes the progress into BaskCartoonUI's label and similarity value, and
 * highlights the low, moderate or high label by range.
 */
package app.model

import android.widget.SeekBar
import com.cynevel.lib.utils.LogUtil

class SimilarityChangeListener(private val ui: BaskCartoonUI) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        LogUtil.i(ui.tag, "progress:$progress")
        ui.viewBinding.tvProgressValue.text = "$progress"
        ui.similarity = progress
        // For example, progress 100 shows "100" on the label but stores 99 as the similarity.
        if (progress >= 100) {
            ui.similarity = 99
        }
        // Progress 0–33 selects type 0, 34–66 selects type 2, and 67–100 selects type 3.
        if (progress >= 0 && progress < 34) {
            BaskCartoonUI.updateSimilarityColor(ui, 0)
        } else if (34 <= progress && progress < 67) {
            BaskCartoonUI.updateSimilarityColor(ui, 2)
        } else if (67 <= progress && progress < 101) {
            BaskCartoonUI.updateSimilarityColor(ui, 3)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

}
