/*
 * Drives a list of PlotExplanation rows for choosing which plot-commentary lines get a voiceover.
 * Type 1 rows are group headers (plotParent) and type 0 rows are lines (plotChild), and the two
 * are linked by a shared speakId. Expansion is kept in a speakId-to-Boolean map: tapping a header
 * flips its entry and rebinds every row, and each line row hides itself by shrinking to zero
 * height when its speakId is not expanded. Tapping a line plays its time range, and tapping its
 * icon flips isVoiceover on the model; expandVoiceovers rebuilds the map from those flags without
 * refreshing views.
 */
package app.plot

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.Content
import com.syvavan.clip.module.bean.PlotExplanation
import com.syvavan.clip.module.bean.PlotParent
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.libcore.AppResources
import com.cynevel.lib.Global
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

/**
 * 剧情解说选择适配器
 */
class PlotChoiceAdapter : CommonAdapter<Any>() {

    /**
     * The matched value lines up with getItemViewType: 1 picks the header layout, and 0 or any
     * other value picks the line layout.
     */
    override fun getItemView(pos: Int): Any {
        return when (pos) {
            1 -> ModuleResources.layout.item_plot_explanation_parent
            else -> ModuleResources.layout.item_plot_explanation
        }
    }

    /**
     * 各 speakId 的展开状态
     */
    private val expandedStates = HashMap<String, Boolean>()

    /**
     * Reads the type straight from the model, so every element of data must be a PlotExplanation
     * or the cast throws; positions past the end fall back to the base class.
     */
    override fun getItemViewType(position: Int): Int {
        if (data == null || data.size <= position)
            return super.getItemViewType(position)
        return (data[position] as PlotExplanation).type
    }

    /**
     * Compared with each line's speakId; a matching expanded line gets a top margin and the fully
     * rounded background. Nothing in this class assigns it, so it stays empty unless set from
     * outside.
     */
    var selectedSpeakId = ""

    /**
     * Items that are not PlotExplanation are skipped, and types other than 0 and 1 bind nothing.
     */
    override fun onItemViewConvert(holder: CommonViewHolder?, item: Any?, pos: Int) {
        val data = item as? PlotExplanation
        if (holder != null && data != null) {
            val type = data.type
            val content = data.plotChild // 子项
            val parent = data.plotParent // 解说项
            when (type) {
                0 -> bindContent(holder, content, pos)
                1 -> bindParent(holder, parent)
            }
        }
    }

    private fun bindParent(holder: CommonViewHolder, parent: PlotParent?) {
        if (parent == null)
            return
        val speakId = parent.speakId
        // A speakId missing from the map counts as collapsed, so every group starts closed.
        val isExpanded = expandedStates[speakId] ?: false
        val root = holder.getView(ModuleResources.ViewIds.itemRoot) as View

        // 获取或创建 LayoutParams
        val defaultLayoutParams = root.layoutParams as RecyclerView.LayoutParams?
            ?: RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )

        // isShow decides whether the header is laid out at all; a hidden header gets height 0 and
        // no margin as well as GONE, so it leaves no gap.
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

        // Expanded headers use a top-only rounded background so they join the line rows below.
        if (isExpanded) {
            holder.getTextView(ModuleResources.ViewIds.tvCollapse).text = "收起"
            holder.getImageView(ModuleResources.ViewIds.ivArrow).setImageResource(ModuleResources.mipmap.ic_select_down)
            root.setBackgroundResource(ModuleResources.drawable.bg_radius_deepgray_half_top_d4)
        } else {
            holder.getTextView(ModuleResources.ViewIds.tvCollapse).text = "展开"
            holder.getImageView(ModuleResources.ViewIds.ivArrow).setImageResource(ModuleResources.mipmap.icon_set_expand)
            root.setBackgroundResource(ModuleResources.drawable.bg_radius_deepgray_d4)
        }


        // isExpanded is captured at bind time; notifyDataSetChanged rebinds every row, so the next
        // click sees the refreshed value and each click toggles exactly once.
        holder.itemView.setOnClickListener {
            expandedStates[speakId] = !isExpanded
            notifyDataSetChanged()
        }

    }

    private fun bindContent(holder: CommonViewHolder, content: Content?, pos: Int) {
        if (content == null)
            return
        val speakId = content.speakId
        // Line rows read the same speakId key as their header, so flipping the header's entry
        // shows or hides the whole group.
        val isExpanded = expandedStates[speakId] ?: false
        val root = holder.getView(ModuleResources.ViewIds.itemRoot) as View
        // 获取或创建 LayoutParams
        val defaultLayoutParams = root.layoutParams as RecyclerView.LayoutParams?
            ?: RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        if (isExpanded) {
            defaultLayoutParams.height = Global.getDimension(AppResources.dimen.dp_44).toInt()
            root.visibility = View.VISIBLE
            if (content.speakId == selectedSpeakId) {
                defaultLayoutParams.topMargin = Global.getDimension(AppResources.dimen.dp_10).toInt()
                root.setBackgroundResource(ModuleResources.drawable.bg_radius_deepgray_d4)
            } else {
                // The flat fill is set first so the last row of the list, which skips the
                // lookahead below, still gets a background.
                defaultLayoutParams.topMargin = 0
                root.setBackgroundResource(ModuleResources.color.color_333333)
                val nextIndex = pos + 1
                // This runs only when a following row exists. If the next row is a header of a
                // different speakId, this line closes its group and gets bottom-rounded corners;
                // otherwise it keeps the flat fill. E.g. for rows [header A, line A, header B],
                // the line at 1 sees header B and rounds its bottom.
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
        } else {
            defaultLayoutParams.height = 0
            defaultLayoutParams.topMargin = 0
            root.visibility = View.GONE
        }

        root.layoutParams = defaultLayoutParams

        // Plays this line's start_time..end_time through the shared player, widening the values to
        // Long.
        root.setOnClickListener {
            NvsSteamManager.getInstance().play(content.start_time.toLong(), content.end_time.toLong())
        }

        holder.getTextView(ModuleResources.ViewIds.tvText).text = content.text
        if (content.isVoiceover) {
            holder.getImageView(ModuleResources.ViewIds.ivSelectedIcon).setImageResource(ModuleResources.mipmap.ic_confirm)
        } else {
            holder.getImageView(ModuleResources.ViewIds.ivSelectedIcon).setImageResource(ModuleResources.mipmap.icon_unchose)
        }

        // Flips the flag on the model object itself, then rebinds all rows so the icon updates.
        holder.getImageView(ModuleResources.ViewIds.ivSelectedIcon).setOnClickListener {
            val previousState = content.isVoiceover
            content.isVoiceover = !previousState
            notifyDataSetChanged()
        }
    }

    /**
     * 展开所有有配音的项目
     */
    fun expandVoiceovers() {
        // With no data the map is left as it was.
        if (data == null || data.isEmpty())
            return

        // 清空其他
        expandedStates.clear()

        // 展开有配音内容的 speakId
        for (item in this.data) {
            // Every element is cast, so a non-PlotExplanation item throws here; rows without a
            // plotChild are skipped.
            val data = item as PlotExplanation
            val content = data.plotChild
            if (content != null && content.isVoiceover) {
                // Only true entries are written, so groups without a voiceover line stay collapsed
                // after the clear. No refresh is issued, so visible rows change only when the
                // caller triggers a rebind.
                expandedStates[content.speakId] = true
            }
        }

    }
}
