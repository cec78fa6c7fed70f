/*
 * Binds each PlotData row to a list item that shows the speaker's name and color, looked up in
 * speakMap, along with the row's text and a selection marker. Tapping a row selects it and plays
 * its start_time to end_time range through NvsSteamManager. The edit icon and the role badge open
 * dialogs, and each dialog writes the new text or speakId back into the item and then refreshes
 * that row. selectByTime moves the selection to follow a playback time.
 */
package app.clip.immediate

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.ModuleResources.ViewIds
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.shortvideo.dialog.RoleNicknameDialog
import com.syvavan.clip.module.view.RoundedLinearLayout
import com.syvavan.libcore.dailog.KeyboardInputDialog
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class PlotRoleAdapter(activityResultLauncher: ActivityResultLauncher<*>) : CommonAdapter<PlotData>() {
    /**
     * Keyed by speakId, and read on every bind; while it is null, names are blank and badges are
     * white.
     */
    var speakMap: java.util.HashMap<String, Speak>? = null

    /** 当前选中的item位置 */
    var selectedPosition: Int = -1


    override fun getItemView(type: Int): Any = ModuleResources.layout.item_character

    override fun onItemViewConvert(holder: CommonViewHolder?, item: PlotData?, position: Int) {
        if (holder == null || item == null) return
        val view_select = holder.getView(ViewIds.view_select)

        val speak = speakMap?.get(item.speakId)
        val speakNickName = speak?.speakNickName
        // A non-empty nickname wins over speakName; with no matching speak both are null and the
        // name view is cleared.
        val name = if (TextUtils.isEmpty(speakNickName)) speak?.speakName else speakNickName
        holder.getTextView(ViewIds.tvRoleName).text = name
        holder.getTextView(ViewIds.tvWorkText).text = item.text
        val llChoseRole: RoundedLinearLayout = holder.getView(ViewIds.llChoseRole) as RoundedLinearLayout
        // White is used when the speak or its color is missing; Color.parseColor throws on a
        // malformed color string.
        var speakColor:String = speak?.color ?: "#FFFFFF"
        llChoseRole.setRoundedBackgroundColor(Color.parseColor(speakColor))

        // Only the row at selectedPosition shows the marker, so the initial value of -1 shows
        // none.
        if (position == selectedPosition) {
            view_select.visibility = View.VISIBLE
        } else {
            view_select.visibility = View.GONE
        }

        holder.getView(ViewIds.ivEditIcon).setOnClickListener {
            showTextInputDialog(item, holder, this@PlotRoleAdapter, position, it)
        }
        holder.getView(ViewIds.llChoseRole).setOnClickListener {
            showRoleSelectDialog(item, holder, this@PlotRoleAdapter, position, it)
        }

        // 设置点击监听器
        holder.itemView.setOnClickListener {
            selectAndPlay(this@PlotRoleAdapter, position, item, it)
        }

    }

    /**
     * Returns the new index only when the selection moved, and -1 otherwise; if no item covers the
     * time, the old selection stays.
     */
    fun selectByTime(playVideoTime: Long): Int {
        val oldSelectedPosition = selectedPosition
        val itemSize = data.size

        // 选中第一个包含该播放时间的条目
        for (index in 0 until itemSize) {
            val item: PlotData? = data[index]
            // end_time must reach playVideoTime + 1, so a boundary instant goes to the next item:
            // with [0,1000] and [1000,2000], time 1000 selects index 1.
            if (item != null && item.start_time <= playVideoTime && item.end_time >= playVideoTime + 1) {
                selectedPosition = index
                break
            }
        }

        // Only the old and new rows are rebound, unlike the full refresh that a tap triggers.
        if (oldSelectedPosition != selectedPosition) {
            notifyItemChanged(oldSelectedPosition)
            notifyItemChanged(selectedPosition)
            return selectedPosition
        }
        return -1
    }


    companion object {
        private fun showTextInputDialog(item: PlotData, holder: CommonViewHolder, plotRoleAdapter: PlotRoleAdapter, position: Int, it: View) {
            // Rows that carry the no-role speakId literal cannot be edited or reassigned.
            if (item.speakId.equals("无角色")) return
            val dialog = KeyboardInputDialog(holder.itemView.context, item.text).apply { onInputListener = { input -> applyEditedText(item, plotRoleAdapter, position, input) } }
            dialog.show()
        }

        private fun showRoleSelectDialog(item: PlotData, holder: CommonViewHolder, plotRoleAdapter: PlotRoleAdapter, position: Int, it: View) {
            if (item.speakId.equals("无角色")) return
            val dialog = RoleNicknameDialog(holder.itemView.context).apply {
                // The !! requires speakMap to be set before a badge is tapped; the no-role entry
                // is filtered out by its speakName.
                val speakList = plotRoleAdapter.speakMap?.values?.toList()!!
                setData(speakList.filter { !it.speakName.equals("无角色") })
                onNicknameSelectListener = { speak -> applySelectedSpeak(item, plotRoleAdapter, position, speak) }
            }
            dialog.show()
        }

        private fun applyEditedText(item: PlotData, plotRoleAdapter: PlotRoleAdapter, position: Int, input: String) {
            // The item is changed in place, so plotList and the next bind both see the edit.
            item.text = input
            plotRoleAdapter.notifyItemChanged(position)
        }

        private fun applySelectedSpeak(item: PlotData, plotRoleAdapter: PlotRoleAdapter, position: Int, speak: Speak) {
            item.speakId = speak.speakId
            plotRoleAdapter.notifyItemChanged(position)
        }


        private fun selectAndPlay(
            plotRoleAdapter: PlotRoleAdapter,
            position: Int,
            item: PlotData,
            view: View
        ) {
            // 更新选中状态，并通知数据变更
            plotRoleAdapter.selectedPosition = position
            // A full refresh is used because the previously selected row, at an index not kept
            // here, must hide its marker.
            plotRoleAdapter.notifyDataSetChanged()
            NvsSteamManager.getInstance().play(item.start_time, item.end_time)
        }


    }


    val plotList: List<PlotData> get() = data


}
