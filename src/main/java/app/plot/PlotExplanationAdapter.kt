/*
 * Binds the commentary-editing list, where PlotExplanation rows are either group headers (type 1,
 * plotParent) or lines (type 0, plotChild) that share a speakId. As in the choice list, expansion
 * lives in a speakId map and collapsed lines are shrunk to zero height. In addition, the adapter
 * tracks one selected position, totals each header's line durations into parent.duration, and
 * shows trimmed video thumbnails. Edit and replace taps launch other screens through listener's
 * holder. updateVideoData rewrites a line's video and may merge a whole group into its first line,
 * and findPositionAt moves the selection to follow a playback time.
 */
package app.plot

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.elimination.EliminationHolder
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.Content
import com.syvavan.clip.module.bean.PlotExplanation
import com.syvavan.clip.module.bean.PlotParent
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.CutOutVideoActivity
import com.syvavan.clip.module.ui.secondreation.DubChangeCaptionActivity
import com.syvavan.clip.module.view.TimelineImgView
import com.syvavan.libcore.AppResources
import com.cynevel.lib.Global
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder
import com.cynevel.lib.utils.LogUtil

/**
 * 剧情解说适配器（调整解说视频）
 */
class PlotExplanationAdapter : CommonAdapter<Any>() {
    // 各 speakId 的展开状态
    private val expandedStates = HashMap<String, Boolean>()
    // 当前选中的项
    private var selectedPosition = -1

    /**
     * Matches the values from getItemViewType: 2 is the layout for lines without voiceover, 1 is
     * the header, and anything else is the voiceover line layout.
     */
    override fun getItemView(pos: Int): Any {
        return when (pos) {
            2 -> ModuleResources.layout.item_plot_rebuild2
            1 -> ModuleResources.layout.item_plot_rebuild_parent
            else -> ModuleResources.layout.item_plot_rebuild
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (data == null || data.size <= position)
            return super.getItemViewType(position)
        // Every element must be a PlotExplanation or these casts throw.
        val type = (data[position] as PlotExplanation).type
        // Type 2 exists only to choose a layout: onItemViewConvert switches on the model's own
        // type, so both line layouts still go through bindContent.
        if (type == 0) {
            val plotChild = (data[position] as PlotExplanation).plotChild
            // 非配音的子项使用单独的布局
            if (plotChild != null && !plotChild.isVoiceover)
                return 2
        }
        return type
    }

    override fun onItemViewConvert(holder: CommonViewHolder?, item: Any?, pos: Int) {
        val data = item as? PlotExplanation
        if (holder == null || data == null) return

        val type = data.type
        val content = data.plotChild   // 子项
        val parent = data.plotParent   // 解说项


        when (type) {
            0 -> bindContent(holder, content, pos, data)
            1 -> bindParent(holder, parent, pos, data)
        }
    }

    private fun bindParent(
        holder: CommonViewHolder,
        parent: PlotParent?,
        pos: Int,
        data: PlotExplanation
    ) {
        if (parent == null)
            return
        val speakId = parent.speakId
        // A speakId missing from the map counts as collapsed.
        val isExpanded = expandedStates[speakId] ?: false
        val root = holder.getView(ModuleResources.ViewIds.itemRoot) as View



        val defaultLayoutParams = root.layoutParams as RecyclerView.LayoutParams?
            ?: RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )

        // Hidden headers get height 0 and no margin as well as GONE, so they leave no gap in the
        // list.
        if (parent.isShow) {
            defaultLayoutParams.height = Global.getDimension(AppResources.dimen.dp_44).toInt()
            defaultLayoutParams.topMargin = Global.getDimension(AppResources.dimen.dp_10).toInt()
            root.visibility = View.VISIBLE
        } else {
            defaultLayoutParams.height = 0
            defaultLayoutParams.topMargin = 0
            root.visibility = View.GONE
        }
        root.layoutParams = defaultLayoutParams

        if (isExpanded) {
            holder.getTextView(ModuleResources.ViewIds.tvExpand).text = "收起"
            holder.getImageView(ModuleResources.ViewIds.ivExpandIcon)
                .setImageResource(ModuleResources.mipmap.ic_select_down)
            root.setBackgroundResource(ModuleResources.drawable.bg_radius_deepgray_half_top_d4)
        } else {
            holder.getTextView(ModuleResources.ViewIds.tvExpand).text = "展开"
            root.setBackgroundResource(ModuleResources.drawable.bg_radius_deepgray_d4)
            holder.getImageView(ModuleResources.ViewIds.ivExpandIcon)
                .setImageResource(ModuleResources.mipmap.icon_set_expand)
        }


        val tvTime = holder.getTextView(ModuleResources.ViewIds.tvTime)
        var duration = 0
        val list = ArrayList<Content>()
        // 汇总紧随其后的子项
        for (data2 in this.data.subList(pos + 1, this.data.size) as List<PlotExplanation>) {
            val type = data2.type
            if (type == 0) {
                val plotChild = data2.plotChild
                if (plotChild != null) {
                    list.add(plotChild)
                }
            } else {
                break
            }
        }
        for (item in list) {
            var du = (item.end_time - item.start_time)
            duration += du
        }
        tvTime.text = "${duration / 1000f}s"
        parent.duration = duration.toLong()
        holder.getView(ModuleResources.ViewIds.btnReplace).visibility = View.GONE
        holder.getView(ModuleResources.ViewIds.btnReplace).setOnClickListener {
            try {
                val data2 = this.data[pos]
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Only the expand area toggles, not the whole row; isExpanded is captured at bind time,
        // and the full rebind refreshes it before the next click.
        holder.getView(ModuleResources.ViewIds.llExpand).setOnClickListener {
            expandedStates[speakId] = !isExpanded
            notifyDataSetChanged()
        }
    }

    private fun bindContent(
        holder: CommonViewHolder,
        content: Content?,
        pos: Int,
        plotExplanation: PlotExplanation
    ) {
        if (content == null)
            return
        val speakId = content.speakId
        // Lines follow their header's expansion entry.
        val isExpanded = expandedStates[speakId] ?: false
        val root = holder.getView(ModuleResources.ViewIds.itemRoot) as View
        val viewSelect = holder.getView(ModuleResources.ViewIds.view_select)


        val defaultLayoutParams = root.layoutParams as RecyclerView.LayoutParams?
            ?: RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )

        // Voiceover lines are 38dp with a 10dp gap above. Other lines are 44dp and flush, and
        // their bottom corners are rounded only when the next row is a header of another speakId,
        // that is, when they end their group.
        if (isExpanded) {
            if (content.isVoiceover) {
                defaultLayoutParams.height = Global.getDimension(AppResources.dimen.dp_38).toInt()
                defaultLayoutParams.topMargin = Global.getDimension(AppResources.dimen.dp_10).toInt()
            } else {
                defaultLayoutParams.height = Global.getDimension(AppResources.dimen.dp_44).toInt()
                defaultLayoutParams.topMargin = 0
                val nextIndex = pos + 1
                if (pos >= 0 && pos < data!!.size - 1) {
                    val nextItem = (data!![nextIndex]) as PlotExplanation
                    val nextparent = nextItem.plotParent
                    if (nextparent != null && nextparent.speakId != speakId) {
                        root.setBackgroundResource(ModuleResources.drawable.bg_radius_deepgray_half_bottom_d4)
                    } else {
                        root.setBackgroundResource(ModuleResources.color.color_333333)
                    }
                }
            }
            root.visibility = View.VISIBLE
        } else {
            defaultLayoutParams.height = 0
            defaultLayoutParams.topMargin = 0
            root.visibility = View.GONE
        }

        root.layoutParams = defaultLayoutParams

        // Collapsed rows stop here and skip the text, icon, thumbnail and listener binding below.
        if (defaultLayoutParams.height == 0)
            return

        // Voiceover lines show the rewritten text and offer editing; other lines show the original
        // text.
        if (content.isVoiceover) {
            holder.getTextView(ModuleResources.ViewIds.tvWorkText).text = content.textRewrite
            holder.getView(ModuleResources.ViewIds.ivEditIcon).visibility = View.VISIBLE
        } else {
            holder.getTextView(ModuleResources.ViewIds.tvWorkText).text = content.text
            holder.getView(ModuleResources.ViewIds.ivEditIcon).visibility = View.GONE
        }
        holder.getView(ModuleResources.ViewIds.ivReplaceIcon).visibility = View.GONE
        val editIcon = holder.getView(ModuleResources.ViewIds.ivEditIcon) as ImageView
        // The selected row gets the marker, the highlight colour and the pressed edit icon.
        // selectedPosition is a list index, so it is compared with pos rather than with speakId.
        if (pos == selectedPosition) {
            viewSelect.visibility = View.VISIBLE
            holder.getTextView(ModuleResources.ViewIds.tvWorkText)
                .setTextColor(Global.getColor(ModuleResources.color.text_color_plot_select))
            editIcon.setImageResource(ModuleResources.mipmap.ic_edit_p)
        } else {
            editIcon.setImageResource(ModuleResources.mipmap.ic_edit)
            viewSelect.visibility = View.GONE
            holder.getTextView(ModuleResources.ViewIds.tvWorkText)
                .setTextColor(Global.getColor(ModuleResources.color.text_color_plot_normal))
        }



        // The thumbnail is drawn only when the line has videoData; trimIn and trimOut are
        // multiplied by 1000 before being passed on, e.g. trimIn 2 becomes 2000.
        content.videoData?.let {
            (holder.getView(ModuleResources.ViewIds.ivWorkIcon) as TimelineImgView).setTrimmedImage(
                it.path,
                it.trimIn.toLong() * 1000,
                it.trimOut.toLong() * 1000
            )
        }
        // Does nothing while listener is null. The intent carries this row's position and a
        // cutTime: the line's video duration, overwritten by the item's plotParent duration when
        // one is present. textRewrite carries the rewritten text for voiceover lines and the
        // original text otherwise.
        holder.getView(ModuleResources.ViewIds.ivReplaceIcon).setOnClickListener {
            listener?.let {
                val intent = Intent(it.holder.context, CutOutVideoActivity::class.java)
                val plotChild = plotExplanation?.plotChild
                if (plotChild != null) {
                    intent.putExtra("position", pos)
                    intent.putExtra("cutTime", plotChild.videoData!!.duration)
                    if (plotChild.isVoiceover) {
                        intent.putExtra("textRewrite", plotChild.textRewrite)
                    } else {
                        intent.putExtra("textRewrite", plotChild.text)
                    }
                }
                val plotParent = plotExplanation?.plotParent
                if (plotParent != null) {
                    intent.putExtra("position", pos)
                    intent.putExtra("cutTime", plotParent.duration)
                }
                it.holder.activityResultLauncher?.launch(intent)
            }
        }

        // Selecting rebinds every row so the previous highlight clears, then plays this line's
        // time range.
        root.setOnClickListener {
            selectedPosition = pos
            notifyDataSetChanged()
            NvsSteamManager.getInstance().play(content.start_time.toLong(), content.end_time.toLong())
        }


        // Launches caption editing for this line's index within the holder's current task; any
        // exception, such as a missing plotChild, is printed and nothing opens.
        holder.getView(ModuleResources.ViewIds.ivEditIcon).setOnClickListener {
            listener?.let {
                try {
                    val intent = Intent(
                        it.holder.context,
                        DubChangeCaptionActivity::class.java
                    )
                    val index = plotExplanation.plotChild!!.index
                    intent.putExtra("taskId", it.holder.currentTaskId)
                    LogUtil.i(it.holder.TAG, "index:${index}")
                    intent.putExtra("index", index)
                    it.holder.activityResultLauncher?.launch(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Supplies the context, task id and result launcher used by the click handlers; while it is
     * null, edit and replace taps do nothing.
     */
    var listener: EliminationHolder? = null

    /**
     * Leaves only this speakId expanded. It returns early on empty data and issues no refresh, so
     * the caller must rebind for the change to show.
     */
    fun selectSpeakId(speakId: String) {
        if (data == null || data.isEmpty())
            return

        // 清空其他
        expandedStates.clear()

        // 展开这个 sspeakid 下面的子内容
        expandedStates[speakId] = true
    }


    /**
     * 更新视频数据
     */
    fun updateVideoData(index: Int, videoData: VideoData?) {
        val data = (this.data[index]) as PlotExplanation

        val type = data.type
        try {
            // index may point at a line or a header. A line is updated in place. For a header, the
            // line right after it is updated, takes over the header's whole duration, and the
            // remaining lines of that speakId are removed.
            val idx = if (type == 0) index else index + 1

            val data = (this.data[idx]) as PlotExplanation

            val content = data.plotChild!!
            // Values are copied into the line's existing videoData, and isChange marks it as
            // replaced; if the line has no videoData, these copies are skipped.
            content.videoData?.originalDuration = videoData!!.duration
            content.videoData?.path = videoData!!.path
            content.videoData?.trimIn = videoData!!.trimIn
            content.videoData?.trimOut = videoData!!.trimOut
            content.videoData?.isChange = true
            if (type != 0) {
                content.videoData?.duration = (this.data[index] as PlotExplanation).plotParent?.duration!!
                // end_time is moved so the line spans the header's total duration, e.g. start 1000
                // with duration 4500 ends at 5500.
                content.end_time = content.start_time + content.videoData!!.duration.toInt()
                val speakId = data.plotChild?.speakId
                // 移除同一 speakId 下的其余子项
                var i = index + 2
                while (i < this.data.size) {
                    val explanation = this.data[i] as PlotExplanation
                    val sId = explanation.plotChild?.speakId
                    if (sId != speakId)
                        break
                    val remove = this.data.removeAt(i)
                }

            }
        } catch (e: Exception) {
            // Any failure, such as an out-of-range index or a null videoData argument, is printed,
            // and any changes already made are kept; no refresh is issued here.
            e.printStackTrace()
        }
    }

    /**
     * Exposes the backing list cast to PlotExplanation; the cast copies nothing, so changes
     * through it touch the adapter's data.
     */
    val items: List<PlotExplanation>
        get() = this.data as List<PlotExplanation>


    fun findPositionAt(position: Long): Int {
        val old = selectedPosition
        val size = data.size
        for (i in 0 until size) {
            val sdata = data[i] as PlotExplanation
            val content = sdata.plotChild
            if (content != null) {
                if (content.start_time <= position && content.end_time >= position) {
                    selectedPosition = i
                    break
                }
            }
        }

        // Refreshes both rows and returns the new index only when the selection moved; an
        // unchanged selection, including the case where no line matches, returns -1.
        if (old != selectedPosition) {
            notifyItemChanged(old)
            notifyItemChanged(selectedPosition)
        } else {
            return -1
        }

        return selectedPosition

    }

}
