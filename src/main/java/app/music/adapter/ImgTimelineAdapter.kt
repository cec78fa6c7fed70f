/*
 * Lays out image clips as a horizontal timeline track between two half-screen placeholder items.
 * Positions are shifted by one: position 0 and clips.size + 1 are placeholders, and position p
 * binds clips[p - 1]. Each clip item is sized in proportion to its time span and holds one
 * TimeLineTransitionView whose border views mark the selection. Callers fill clips and set
 * selectedIndex and selectionLocked, then must refresh the adapter themselves, since nothing here
 * calls notify.
 */
package app.music.adapter

import R.ScreenUtil

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.view.TimeLineTransitionView
import com.syvavan.libcore.adapter.CommonAdapter


import kotlin.math.roundToInt

class ImgTimelineAdapter(
    private val context: Context
) : CommonAdapter(false, false) {

    private val placeholderViewType = 1
    private val itemViewType = 2
    /**
     * When true, no clip is drawn as selected, whatever selectedIndex holds.
     */
    var selectionLocked = false
    val clips = mutableListOf<CartoonImgClip>()
    /**
     * Compared with the adapter position, not the clip index; -1 matches no position, so nothing
     * is selected.
     */
    var selectedIndex = -1
    /**
     * Pixels per unit of clip time; a 1000-unit clip becomes round(0.3 × 1000) = 300 px wide.
     */
    private val scale = 0.3

    override fun getDataItemCount(): Int {
        // Two extra rows for the leading and trailing placeholders; an empty list still shows
        // both.
        return clips.size + 2
    }

    override fun getDataItemViewType(position: Int): Int {
        return when (position) {
            0 -> placeholderViewType
            clips.size + 1 -> placeholderViewType
            else -> itemViewType
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == placeholderViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_timeline_srt_placeholder, parent, false)
            return SrtPlaceholderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_timeline_srt_item, parent, false)
            return ClipItemViewHolder(view)
        }
    }

    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ClipItemViewHolder) {
            val clip = clips[position-1]
            holder.srtContainer.visibility = View.GONE

            //==== 计算总时长与itemWidth ====
            val duration = clip.end - clip.start
            val itemWidth = (duration * scale).roundToInt()
            // The existing params are changed in place and then set back so the view lays itself
            // out again.
            holder.itemView.layoutParams = holder.itemView.layoutParams.apply { width = itemWidth }

            //==== 先清空，避免重复 ====
            holder.imgContainer.removeAllViews()

            //==== 在 imgContainer 里动态添加一个 TimeLineTransitionView ====
            val transitionView = TimeLineTransitionView(holder.imgContainer.context)
            transitionView.setText("转场")
            // Same value as itemWidth, so the transition view spans the whole item.
            val halfWidth = (scale * duration).roundToInt()
            val viewHeight = ScreenUtil.dpToPx(holder.imgContainer.context, 24f)
            val layoutParams = ViewGroup.LayoutParams(halfWidth, viewHeight)
            holder.imgContainer.addView(transitionView, layoutParams)

            //==== 特定图片宽度
            transitionView.layoutParams.width = (scale * duration).roundToInt()

            if(selectedIndex==position&&!selectionLocked){
                transitionView.leftView.visibility = View.VISIBLE
                transitionView.topView.visibility = View.VISIBLE
                transitionView.rightView.visibility = View.VISIBLE
                transitionView.bottomView.visibility = View.VISIBLE
            }else{
                transitionView.leftView.visibility = View.GONE
                transitionView.topView.visibility = View.GONE
                transitionView.rightView.visibility = View.GONE
                transitionView.bottomView.visibility = View.GONE
            }

            //==== 设置点击事件
            transitionView.setOnClickListener(ImgClickListener(transitionView,this,position-1))

        } else{//占位布局
            val linearLayout: LinearLayout = holder.itemView.findViewById(R.id.layout_main)
            val screenWidth = ScreenUtil.getScreenWidth(context)
            // Half the screen width at each end lets the first clip start, and the last clip end,
            // in the middle of the screen.
            val placeholderLinearLayoutParams = LinearLayout.LayoutParams(screenWidth/2, LinearLayout.LayoutParams.WRAP_CONTENT)
            placeholderLinearLayoutParams.gravity = Gravity.END or Gravity.CLIP_VERTICAL
            linearLayout.layoutParams = placeholderLinearLayoutParams
            // INVISIBLE keeps the spacer's width in the layout while drawing nothing.
            linearLayout.visibility = View.INVISIBLE
        }
    }
}
