/*
 * Binds plot entries to list rows and highlights the row whose time span contains the current
 * playback position. It also lets the user edit a row's text or start playback from that row. The
 * highlighted row is held in playingIndex: updatePlayingIndex moves it and redraws only the
 * affected rows, and onItemViewConvert reads it to pick the background and icon. Edits go through
 * a keyboard dialog whose callback writes the new text into the PlotData and redraws that row.
 * Tapping a row starts playback at the plot's start_time.
 */
package app.clip.immediate

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.libcore.dailog.KeyboardInputDialog
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder
import R.ToastUtil

class ImmediateVideoAdapter(activityResultLauncher: ActivityResultLauncher<Intent>) : CommonAdapter<PlotData>() {

    /**
     * Index of the highlighted row, or -1 until a playback position has matched a plot.
     */
    private var playingIndex = -1

    /**
     * Exposes the adapter's backing list so callers can change plot texts in place.
     */
    val plots: List<PlotData>
        get() = data

    override fun getItemView(viewType: Int) = R.layout.item_creation_immediate_video

    override fun onItemViewConvert(viewHolder: CommonViewHolder?, data: PlotData?, position: Int) {
        if (viewHolder == null || data == null) {
            return
        }
        viewHolder.getTextView(R.id.tvWorkText).text = data.text
        val phoneViewImg = viewHolder.getView(R.id.ivEditIcon) as ImageView
        // Each rebind sets both the background and the icon, so a recycled view never keeps the
        // highlight of a row it showed before.
        if (playingIndex == position) {
            viewHolder.getView(R.id.llChoseRole).setBackgroundResource(R.drawable.bg_radius_transparent_line_primary_d4)
            phoneViewImg.setImageResource(R.mipmap.ic_edit_p)
        } else {
            viewHolder.getView(R.id.llChoseRole).setBackgroundResource(0)
            phoneViewImg.setImageResource(R.mipmap.ic_edit)
        }
        val chatMsgTextView = viewHolder.getView(R.id.tvWorkText) as TextView

        val editListener = viewHolder.getView(R.id.ivEditIcon)
        editListener.setOnClickListener { view ->
            showTextInputDialog(viewHolder, data, chatMsgTextView, this, position, view)
        }

        viewHolder.itemView.setOnClickListener { view ->
            playFromStart(data, view)
        }
    }

    /**
     * Scans plots in order and takes the first one whose inclusive range start_time..end_time
     * contains the position. For example, with plots 0–1000 and 1000–2000, position 1000 selects
     * index 0. If nothing matches, the previous index stays. Returns the new index when it
     * changed, and -1 when it did not.
     */
    fun updatePlayingIndex(position: Long): Int {
        val oldPlayingIndex = playingIndex
        val size = data.size
        for (i in 0 until size) {
            val plot = data[i]
            if (plot != null && plot.start_time <= position && plot.end_time >= position) {
                playingIndex = i
                break
            }
        }
        // Only the row that lost the highlight and the row that gained it are redrawn, not the
        // whole list.
        return if (oldPlayingIndex != playingIndex) {
            notifyItemChanged(oldPlayingIndex)
            notifyItemChanged(playingIndex)
            playingIndex
        } else {
            -1
        }
    }

    companion object {

        private fun showTextInputDialog(
            viewHolder: CommonViewHolder,
            data: PlotData,
            chatMsgTextView: TextView,
            adapter: ImmediateVideoAdapter,
            position: Int,
            clickView: View
        ) {
            val context = viewHolder.itemView.context
            val text = data.text
            KeyboardInputDialog(context, text).run {
                // Places the cursor after the last character of the text currently shown in the
                // row.
                setIndex(chatMsgTextView.text.length)
                onInputListener = { updatePlotText(data, adapter, position, it) }
                show()
            }
        }


        private fun playFromStart(data: PlotData, view: View) {
            NvsSteamManager.getInstance().play(data.start_time)
        }

        private fun updatePlotText(data: PlotData, adapter: ImmediateVideoAdapter, position: Int, text: String) {
            // An empty entry shows a toast and leaves the plot text unchanged.
            if (text.isEmpty()) {
                ToastUtil.showToast("请输入配音内容")
                return
            }

            // Changes the PlotData object in place, then redraws only that row.
            data.text = text
            adapter.notifyItemChanged(position)
        }
    }
}
