/*
 * Binds each PlotData line to a row showing its speaker's name and color from speakMap, its text,
 * and a highlight when it is the selected row. A row click selects the line and plays its time
 * span through NvsSteamManager. The edit icon and the role area open dialogs that write new text
 * or a new speakId straight into that PlotData and redraw the row. findPlayingIndex moves the
 * highlight to follow a playback time.
 */
package app.clip.immediate

import android.graphics.Color
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.shortvideo.dialog.RoleNicknameDialog
import com.syvavan.clip.module.view.RoundedLinearLayout
import com.syvavan.libcore.dailog.KeyboardInputDialog
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class CharacterAdapter(activityResultLauncher: ActivityResultLauncher<*>) : CommonAdapter<PlotData>() {
    /**
     * -1 means no row is highlighted; findPlayingIndex and row clicks change it.
     */
    var selectedIndex: Int = -1
    /**
     * Speakers keyed by speakId. A null map or an unknown id leaves the row's name empty and its
     * background white.
     */
    var speakMap: HashMap<String, Speak>? = null

    override fun getItemView(position: Int): Any {
        return ModuleResources.layout.item_character
    }

    override fun onItemViewConvert(holder: CommonViewHolder?, data: PlotData?, position: Int) {
        if (holder == null || data == null) {
            return
        }
        val viewSelect = holder.getView(ModuleResources.ViewIds.view_select)
        val tvRoleName = holder.getTextView(ModuleResources.ViewIds.tvRoleName)
        val tvWorkText = holder.getTextView(ModuleResources.ViewIds.tvWorkText)
        val typeClickView = holder.getView(ModuleResources.ViewIds.ivEditIcon)
        val rlChoseRole = holder.getView(ModuleResources.ViewIds.llChoseRole) as RoundedLinearLayout


        val speak = speakMap?.get(data.speakId)
        tvRoleName.text = speak?.speakNickName ?: (speak?.speakName)
        tvWorkText.text = data.text
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // speaker colors must be valid color strings.
        rlChoseRole.setRoundedBackgroundColor(Color.parseColor(speak?.color ?: "#FFFFFF"))
        viewSelect.visibility = if (position == selectedIndex) View.VISIBLE else View.GONE
        // 设置输入
        typeClickView.setOnClickListener { v: View? -> showTextEditDialog(data, holder, this, position, v) }

        // All three listeners are set again on every bind because holders are reused, so each
        // click acts on the data and position of the latest bind.
        rlChoseRole.setOnClickListener { v: View? -> showNicknameDialog(data, holder, this, position, v) }
        // 点击选择字幕
        holder.itemView.setOnClickListener { v: View? -> selectAndPlay(this, position, data, v) }
    }

    val dataList: List<PlotData>
        get() = data

    /**
     * @return 有更新时返回索引，无更新返回-1
     */
    fun findPlayingIndex(time: Long): Int {
        var oldIndex = selectedIndex
        // Picks the first line whose span covers time, with the end excluded: for start_time 1000
        // and end_time 2000, time 1999 matches but 2000 does not. If nothing matches,
        // selectedIndex keeps its old value and the method returns -1.
        for (i in data.indices) {
            val item = data[i] as PlotData?
            if (item != null && item.start_time <= time && item.end_time >= time + 1) {
                selectedIndex = i
                break
            }
        }
        // Both the old and the new row are redrawn, so the highlight moves in one step.
        if (oldIndex != selectedIndex) {
            this.notifyItemChanged(oldIndex)
            this.notifyItemChanged(selectedIndex)
            return selectedIndex
        } else {
            return -1
        }
    }

    companion object {
        private fun showTextEditDialog(
            data: PlotData,
            holder: CommonViewHolder,
            adapter: CharacterAdapter,
            position: Int,
            v: View?
        ) {
            // Lines whose speakId is 无角色 cannot be edited; otherwise the dialog opens with the
            // current text.
            if ("无角色" == data.speakId) {
                return
            }
            val keyboardInputDialog = KeyboardInputDialog(
                holder.itemView.context,
                data.text
            )

            keyboardInputDialog.onInputListener = { text: String -> setPlotText(data, adapter, position, text) }
            keyboardInputDialog.show()
        }

        private fun showNicknameDialog(
            data: PlotData,
            holder: CommonViewHolder,
            adapter: CharacterAdapter,
            position: Int,
            v: View?
        ) {
            if ("无角色" == data.speakId) {
                return
            }

            val nicknameDialog = RoleNicknameDialog(
                holder.itemView.context
            )
            // Only speakers whose speakName is not 无角色 are offered, and picking one re-points this
            // line's speakId.
            nicknameDialog.setData(adapter.speakMap?.values?.toList()!!
                .filter { speak: Speak -> speak.speakName != "无角色" })

            nicknameDialog.onNicknameSelectListener = { speak: Speak ->
                setPlotSpeaker(data, adapter, position, speak)
            }
            nicknameDialog.show()
        }

        /**
         * Only the line's speakId changes; on rebind the row reads the new speaker's name and
         * color from speakMap.
         */
        private fun setPlotSpeaker(data: PlotData, adapter: CharacterAdapter, position: Int, speak: Speak) {
            data.speakId = speak.speakId
            adapter.notifyItemChanged(position)
        }

        private fun setPlotText(data: PlotData, adapter: CharacterAdapter, position: Int, text: String) {
            data.text = text
            adapter.notifyItemChanged(position)
        }

        /**
         * notifyDataSetChanged redraws every row, which clears the old highlight without tracking
         * where it was.
         */
        private fun selectAndPlay(adapter: CharacterAdapter, position: Int, data: PlotData, v: View?) {
            adapter.selectedIndex = position
            adapter.notifyDataSetChanged()
            NvsSteamManager.instance.play(data.start_time, data.end_time)
        }
    }
}
