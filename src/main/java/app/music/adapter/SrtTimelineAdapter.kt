/*
 * Shows subtitle entries as a horizontal timeline track between two half-screen placeholders, with
 * entry p at adapter position p + 1. Each entry becomes a TimelineSrtView sized by its time span
 * and colored by isBody. Selection is kept as an adapter position in selectedIndex together with
 * hasSelection; callers set currentTime and call highlightCurrent or clearSelection to move it
 * with playback. The leading placeholder carries a toggle that flips expanded and reports it
 * through listener.
 */
package app.music.adapter

import R.ScreenUtil

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.view.TimelineSrtView
import com.syvavan.libcore.adapter.CommonAdapter


import kotlin.math.roundToInt

class SrtTimelineAdapter(
    private val context: Context,
    val clickListener: (CartoonTimelineItem?) -> Unit
) : CommonAdapter(false, false) {
    val tag = "SrtTimelineAdapter"

    private val placeholderViewType = 1
    private val itemViewType = 2

    /**
     * Both this flag and a matching selectedIndex are needed for an entry to be drawn selected.
     */
    var hasSelection = false
    private val items = arrayListOf<CartoonTimelineItem>()
    var selectedIndex = -1
    var currentTime: Long = 0
    private val scale = 0.3
    var expanded = false
    var listener: CaptionListener? = null

    fun setItems(list: List<CartoonTimelineItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
    /**
     * Returns the adapter's own list, so changes made through it bypass notification.
     */
    fun getItems(): ArrayList<CartoonTimelineItem> = items

    /**
     * Selects the first entry whose inclusive span holds currentTime; at a shared boundary such as
     * 1000 in 0..1000 and 1000..2000 the earlier entry wins. If none matches, the previous
     * selection stays.
     */
    fun highlightCurrent() {
        items.forEachIndexed { index, item ->
            if (currentTime >= item.start && currentTime <= item.end) {
                // Stored as an adapter position, hence the + 1 for the leading placeholder.
                selectedIndex = index+1
                hasSelection = true
                notifyDataSetChanged()
                return
            }
        }
    }
    // 根据 currentTime 检查是否需要高亮
    fun clearSelection() {
        // Drops the selection only when currentTime falls in some entry other than the selected
        // one; if currentTime is in the selected entry or in no entry at all, nothing changes.
        if (selectedIndex == -1) return
        for (i in items.indices) {
            val item = items[i]
            if (currentTime >= item.start && currentTime <= item.end) {
                if (selectedIndex != i+1) {
                    val oldSelectedIndex = selectedIndex
                    if (oldSelectedIndex != -1) {
                        // hasSelection is left as is; a selectedIndex of -1 alone stops binding
                        // from drawing any highlight.
                        selectedIndex = -1
                        notifyDataSetChanged()
                    }
                    listener?.onImageSelectionCleared()
                }
                return
            }
        }
    }

    /**
     * Unlike selectedIndex, this returns a zero-based index into items, or null when no span holds
     * time.
     */
    fun findItemIndex(time: Long): Int? {
        items.forEachIndexed { i, item ->
            if (time >= item.start && time <= item.end) return i
        }
        return null
    }

    override fun getDataItemCount(): Int {
        // Two extra rows for the leading and trailing placeholders.
        return items.size + 2
    }

    override fun getDataItemViewType(position: Int): Int {
        return when (position) {
            0 -> placeholderViewType
            items.size + 1 -> placeholderViewType
            else -> itemViewType
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 根据viewType创建不同的ViewHolder
        if (viewType == placeholderViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_timeline_srt_placeholder, parent, false)
            return EmptyViewHolder2(view)
        } else { // itemViewType
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_timeline_srt_item, parent, false)
            return SrtItemViewHolder(view)
        }
    }

    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SrtItemViewHolder) {
            // 减去占位项数量
            val item = items[position - 1]

            //隐藏imgClips
            holder.imgContainer.visibility = View.GONE

            /**
             * 设置 itemView 的宽度
             */
            val width = (scale * (item.end - item.start)).roundToInt()
            // An entry spanning 3000 units gives round(0.3 × 3000) = 900 px.
            val params = holder.itemView.layoutParams
            params.width = width
            holder.itemView.layoutParams = params

            /**
             * 添加 srt 内容
             */
            holder.srtContainer.removeAllViews()

            //item.srt有值
            val srt = item.srt
            // A missing start or end counts as 0.0, so the view's width comes from the subtitle's
            // own span, which may differ from the item's.
            val duration = ((srt.end?:0.0) - (srt.start?:0.0))
            val view = TimelineSrtView(holder.srtContainer.context)
            val height = ScreenUtil.dpToPx(holder.srtContainer.context, 32f)
            val viewWidth = (scale * duration).roundToInt()
            val viewParams = ViewGroup.LayoutParams(viewWidth, height)
            holder.srtContainer.addView(view, viewParams)
            view.setText(srt.text ?: "")
            //是否需要隐藏被选中状态
            if(selectedIndex==position && hasSelection){
                view.leftView.visibility = View.VISIBLE
                view.topView.visibility = View.VISIBLE
                view.rightView.visibility = View.VISIBLE
                view.bottomView.visibility = View.VISIBLE
            }else{
                view.leftView.visibility = View.GONE
                view.topView.visibility = View.GONE
                view.rightView.visibility = View.GONE
                view.bottomView.visibility = View.GONE
            }
            //设置点击事件
            view.setOnClickListener(SrtClickListener(view,this,position))
            //设置背景颜色
            if(item.isBody){
                view.setBackGroundColor(ContextCompat.getColor(context,R.color.color_4A90E2))
            }else{
                view.setBackGroundColor(ContextCompat.getColor(context,R.color.color_1DB954))
            }
        } else { // placeholder type
            val mImageView: ImageView = holder.itemView.findViewById(R.id.img_header)
            val mLinearLayout: LinearLayout = holder.itemView.findViewById(R.id.layout_header)
            val mainLayout: LinearLayout = holder.itemView.findViewById(R.id.layout_main)

            // Half the screen at each end lets the first entry start, and the last entry end, at
            // the screen's middle.
            val width = ScreenUtil.getScreenWidth(context) / 2
            val mainLinearLayoutParams = LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT)
            mainLinearLayoutParams.gravity = Gravity.END or Gravity.CLIP_VERTICAL
            mainLayout.layoutParams = mainLinearLayoutParams

            // Both placeholders share one view type, so a holder may move between the two ends;
            // each branch resets header visibility and icon.
            if(position == 0){
                mLinearLayout.visibility = View.VISIBLE
                //需要额外加载一个btn,设置点击监听
                val img = if(expanded){
                    R.mipmap.icon_srt_close
                } else{
                    R.mipmap.icon_srt_open
                }
                mImageView.setImageResource(img)
                mLinearLayout.setOnClickListener {
                    expanded = !expanded
                    val image = if(expanded){
                        R.mipmap.icon_srt_close
                    } else{
                        R.mipmap.icon_srt_open
                    }
                    mImageView.setImageResource(image)

                    // Listener calls run in this order: the new visibility first, then the track
                    // update; both are skipped when no listener is set.
                    listener?.onSubtitleVisibilityChanged(expanded)

                    listener?.onTrackUpdate()
                }
            }else{
                // Clearing the drawable keeps a holder reused from the leading end from showing
                // the toggle icon.
                mLinearLayout.visibility = View.GONE

                //移除Drawable
                mImageView.setImageDrawable(null)
            }

        }
    }
}
