/*
 * Drives a RecyclerView list that mixes speaker header rows and spoken-line rows, each a
 * PlotExplanation whose type picks the layout. Header rows show a speaker name and colour from
 * speakMap, an expand toggle and a select box. Line rows show only while their speaker is expanded
 * in expandedMap, play their time range on tap, and carry a voiceover tick. Selecting a header
 * ticks every line of that speaker, while unticking one line clears its header's selection.
 * getVoiceoverClips then gathers the clips of ticked lines in index order.
 */
package app.elimination2

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.Content
import com.syvavan.clip.module.bean.PlotExplanation
import com.syvavan.clip.module.bean.PlotParent
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.cynevel.lib.Global
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class PlotExplanationAdapter : CommonAdapter<Any>() {

    /**
     * Speaker details keyed by speakId; a missing entry leaves the header name empty and its
     * colour at the fallback grey.
     */
    @JvmField
    var speakMap: HashMap<String, Speak>? = null

    /**
     * Searched by speakId in bindChild to link a line to its header; when null, no line is linked
     * and header selection never forces a tick.
     */
    @JvmField
    var parentList: List<PlotParent?>? = null

    /**
     * Expand state per speakId; an absent key counts as collapsed, so line rows start hidden.
     */
    @JvmField
    val expandedMap = HashMap<String, Boolean>()

    @JvmField
    val currentSpeakId: String = ""

    /**
     * Unknown view types fall back to the line layout.
     */
    override fun getItemView(type: Int): Any {
        return when (type) {
            TYPE_CHILD -> R.layout.item_plot_explanation
            TYPE_PARENT -> R.layout.item_plot_explanation_parent2
            else -> R.layout.item_plot_explanation
        }
    }

    /**
     * Every item in data must be a PlotExplanation or the cast throws; out-of-range positions
     * defer to the base class.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data != null && data.size > position) {
            (data[position] as PlotExplanation).type
        } else {
            super.getItemViewType(position)
        }
    }

    /**
     * A null entity or holder binds nothing, and types other than TYPE_CHILD and TYPE_PARENT are
     * left unbound.
     */
    override fun onItemViewConvert(holder: CommonViewHolder?, itemEntity: Any?, position: Int) {
        val entity = itemEntity as PlotExplanation? ?: return
        if (holder == null) return
        val type = entity.type
        val child = entity.plotChild
        val parent = entity.plotParent
        when (type) {
            TYPE_CHILD -> {
                bindChild(holder, child, position)
            }

            TYPE_PARENT -> {
                bindParent(holder, parent)
            }
        }
    }

    fun bindChild(holder: CommonViewHolder, child: Content?, position: Int) {
        val content = child ?: return
        // Expansion is keyed by the line's speakId, so all lines of one speaker open and close
        // together with their header.
        val isExpand = expandedMap[content.speakId] ?: false
        val itemRoot = holder.getView(R.id.itemRoot)
        var layoutParams = itemRoot.layoutParams as RecyclerView.LayoutParams?
        if (layoutParams == null) {
            // Used when the view has no params yet: match-parent width, wrap-content height.
            layoutParams = RecyclerView.LayoutParams(-1, -2)
        }
        if (isExpand) {
            layoutParams!!.height = Global.getDimension(com.syvavan.libcore.R.dimen.dp_44).toInt()
            itemRoot.visibility = View.VISIBLE
            // A line of the current speaker gets a top margin and a fully rounded background;
            // other lines get a flat or bottom-rounded one.
            if (content.speakId == currentSpeakId) {
                layoutParams.topMargin =
                    Global.getDimension(com.syvavan.libcore.R.dimen.dp_10).toInt()
                itemRoot.setBackgroundResource(R.drawable.bg_radius_deepgray_d4)
            } else {
                layoutParams.topMargin = 0
                itemRoot.setBackgroundResource(R.color.color_333333)
                // The isLast check needs a next item that is a header with a different speakId;
                // for the final position, or when a line row follows, isLast stays false.
                val speakId = content.speakId
                //当前item是本次发言的最后一条
                val isLast = !(position < 0 || position >= data.size - 1) &&
                        (data[position + 1] as PlotExplanation).plotParent != null && (data[position + 1] as PlotExplanation)
                    .plotParent!!.speakId != speakId
                if (isLast) {
                    itemRoot.setBackgroundResource(R.drawable.bg_radius_deepgray_half_bottom_d4)
                } else {
                    itemRoot.setBackgroundResource(R.color.color_333333)
                }
            }
        } else {
            // Collapsed rows get zero height and GONE so they take no space while staying in the
            // adapter data.
            layoutParams!!.height = 0
            layoutParams.topMargin = 0
            itemRoot.visibility = View.GONE
        }
        // Reassigned so a freshly created params object takes effect on the view.
        itemRoot.layoutParams = layoutParams
        itemRoot.setOnClickListener { view: View ->
            playSegment(content, view)
        }
        holder.getTextView(R.id.tvText).text = content.text
        var parent: PlotParent? = null
        val parents = parentList
        if (parents != null) {
            // Linear search for the header with the same speakId; the first match wins.
            for (parentTemp in parents) {
                if (parentTemp?.speakId == content.speakId) {
                    parent = parentTemp
                    break
                }
            }
        }
        // A selected header forces the line's tick on each bind, so a line never shows unticked
        // under a selected header.
        if (parent != null) {
            if (parent.isSelect) {
                content.isVoiceover = true
            }
        }
        if (content.isVoiceover) {
            holder.getImageView(R.id.ivSelectedIcon).setImageResource(R.mipmap.ic_confirm)
        } else {
            holder.getImageView(R.id.ivSelectedIcon).setImageResource(R.mipmap.icon_unchose)
        }
        // Captured so the click lambda uses the header found on this bind.
        val finalParent = parent
        holder.getImageView(R.id.ivSelectedIcon).setOnClickListener { v: View ->
            toggleVoiceover(
                content,
                finalParent,
                this@PlotExplanationAdapter,
                v
            )
        }
    }

    /**
     * Header visibility follows plotParent.isShow, not expandedMap; expandedMap only picks the
     * label, arrow and top-rounded or fully rounded background.
     */
    fun bindParent(holder: CommonViewHolder, parent: PlotParent?) {
        val plotParent = parent ?: return
        val isExpand = expandedMap[plotParent.speakId] ?: false
        val itemRoot = holder.getView(R.id.itemRoot)
        var layoutParams = itemRoot.layoutParams as RecyclerView.LayoutParams?
        if (layoutParams == null) {
            layoutParams = RecyclerView.LayoutParams(-1, -2)
        }
        if (plotParent.isShow) {
            layoutParams!!.height = Global.getDimension(com.syvavan.libcore.R.dimen.dp_44).toInt()
            layoutParams.topMargin =
                Global.getDimension(com.syvavan.libcore.R.dimen.dp_10).toInt()
            itemRoot.visibility = View.VISIBLE
        } else {
            layoutParams!!.height = 0
            layoutParams.topMargin = 0
            itemRoot.visibility = View.GONE
        }
        itemRoot.layoutParams = layoutParams
        // A missing speaker leaves the text null, and a missing speaker or colour makes the text
        // colour fall back to #FFD4D4D4.
        holder.getTextView(R.id.tvPlotSection).text = speakMap?.get(plotParent.speakId)?.speakName
        holder.getTextView(R.id.tvPlotSection)
            .setTextColor(Color.parseColor(speakMap?.get(plotParent.speakId)?.color ?: "#FFD4D4D4"))
        if (plotParent.isSelect) {
            holder.getImageView(R.id.ivSelectedIcon).setImageResource(R.mipmap.ic_confirm)
        } else {
            holder.getImageView(R.id.ivSelectedIcon).setImageResource(R.mipmap.icon_unchose)
        }
        if (isExpand) {
            holder.getTextView(R.id.tvCollapse).text = "收起"
            holder.getImageView(R.id.ivArrow).setImageResource(R.mipmap.ic_select_down)
            itemRoot.setBackgroundResource(R.drawable.bg_radius_deepgray_half_top_d4)
        } else {
            holder.getTextView(R.id.tvCollapse).text = "展开"
            holder.getImageView(R.id.ivArrow).setImageResource(R.mipmap.icon_set_expand)
            itemRoot.setBackgroundResource(R.drawable.bg_radius_deepgray_d4)
        }
        // The whole row toggles expansion using the state read at this bind; the rebind after
        // notifyDataSetChanged refreshes it.
        holder.itemView.setOnClickListener { v: View ->
            toggleExpand(
                this@PlotExplanationAdapter,
                plotParent,
                isExpand,
                v
            )
        }

        holder.getImageView(R.id.ivSelectedIcon).setOnClickListener { v: View ->
            toggleParentSelect(
                plotParent,
                this@PlotExplanationAdapter,
                v
            )
        }
    }

    /**
     * Collects clips of ticked line rows ordered by Content.index rather than row order, skipping
     * lines without a clip; every data item must be a PlotExplanation.
     */
    fun getVoiceoverClips(): ArrayList<CartoonImgClip> {
        val list = ArrayList<CartoonImgClip>()
        val speakList = ArrayList<PlotExplanation>()
        for (element in data) {
            val explanation = element as PlotExplanation
            if (explanation.plotChild != null) {
                speakList.add(explanation)
            }
        }
        val contentList = ArrayList<Content?>(speakList.size)
        for (item in speakList) {
            contentList.add(item.plotChild)
        }
        val comparator: Comparator<Content?> = ContentIndexComparator()
        // Sorting gives a new list, so rows with indices 3, 1, 2 yield clips in index order 1, 2,
        // 3 without reordering data.
        val sortContent = contentList.sortedWith(comparator)
        for (content in sortContent) {
            val clip = content?.cartoonImgClip
            if (content != null && content.isVoiceover && clip != null) {
                list.add(clip)
            }
        }
        return list
    }

    companion object {
        private const val TYPE_CHILD = 0
        private const val TYPE_PARENT = 1

        /**
         * Plays the line's start_time to end_time range, each converted to Long, through the
         * shared NvsSteamManager instance.
         */
        private fun playSegment(child: Content, v: View) {
            NvsSteamManager.getInstance()
                .play(child.start_time.toLong(), child.end_time.toLong())
        }

        /**
         * Flips one line's tick. Unticking also clears its header's selection, but ticking never
         * selects the header. The whole list then rebinds.
         */
        private fun toggleVoiceover(
            content: Content,
            parent: PlotParent?,
            adapter: PlotExplanationAdapter,
            v: View
        ) {
            content.isVoiceover = !content.isVoiceover
            if (!content.isVoiceover && parent != null) {
                parent.isSelect = false
            }
            adapter.notifyDataSetChanged()
        }

        /**
         * Stores the inverse of the bind-time state for this speaker, so false becomes true and
         * its line rows show on rebind.
         */
        private fun toggleExpand(
            adapter: PlotExplanationAdapter,
            parent: PlotParent,
            isExpand: Boolean,
            v: View
        ) {
            adapter.expandedMap[parent.speakId] = !isExpand
            adapter.notifyDataSetChanged()
        }

        /**
         * Flips the header selection and copies the new value to every line with the same speakId
         * anywhere in data, then rebinds all rows.
         */
        private fun toggleParentSelect(
            parent: PlotParent,
            adapter: PlotExplanationAdapter,
            v: View
        ) {
            parent.isSelect = !parent.isSelect
            val speakId = parent.speakId
            val isVoiceover = parent.isSelect

            for (element in adapter.data) {
                val entity = element as PlotExplanation
                val child = entity.plotChild
                if (child != null && child.speakId == speakId) {
                    child.isVoiceover = isVoiceover
                }
            }
            adapter.notifyDataSetChanged()
        }
    }
}
