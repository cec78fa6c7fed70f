/*
 * Lays out audio clips as a horizontal timeline strip. Each clip becomes a TimeLineAudioView whose
 * width is proportional to its duration, and an invisible placeholder row pads each end of the
 * strip. Adapter positions are shifted by one against datas, so position p binds datas[p - 1]. A
 * clip shows its four border views only when it matches selectedIndex and the adapter is not
 * locked. Taps go to a TimelineSrtClickListener that receives the view, this adapter and the data
 * index.
 */
package app.music.adapter

import R.ScreenUtil

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.view.TimeLineAudioView
import com.syvavan.libcore.adapter.CommonAdapter
import kotlin.math.roundToInt

class TimelineSrtAdapter(private val context: Context) : CommonAdapter(false, false) {
    var locked: Boolean = false
    private val emptyItemPlaceHolderType = 1
    private val itemType = 2
    /**
     * Callers edit this list directly. The item count and view types are derived from its size on
     * every query.
     */
    val datas: MutableList<CartoonImgClip> = mutableListOf()
    /**
     * It is compared with the adapter position; -1 matches no position, so no clip starts with
     * borders.
     */
    var selectedIndex: Int = -1
    /**
     * Scale from clip duration to pixel width: a clip running from 1000 to 3000 gives round(0.3 ×
     * 2000) = 600 px.
     */
    private val ratio: Double = 0.3
    override fun getDataItemCount(): Int {
        // Adds two rows for the placeholders. With 3 clips the count is 5: clips sit at positions
        // 1 to 3 and placeholders at 0 and 4.
        return datas.size + 2
    }

    override fun getDataItemViewType(position: Int): Int {
        if (position == 0) {
            return emptyItemPlaceHolderType
        }

        if (position == datas.size + 1) {
            return emptyItemPlaceHolderType
        }

        return itemType
    }

    @SuppressLint("SetTextI18n")
    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TimelineSrtViewHolder) {
            val data = datas[position - 1]

            // The subtitle area is hidden for every clip; only the image container is filled.
            holder.srtContainer.visibility = View.GONE


            val duration = data.end - data.start
            val w = (ratio * duration).roundToInt()

            val layoutParams = holder.itemView.layoutParams
            layoutParams.width = w
            holder.itemView.layoutParams = layoutParams

            // Cleared first because a recycled holder still holds the audio view added by its
            // previous bind.
            holder.imgContainer.removeAllViews()
            // 音频条目：宽度按时长缩放，高度 24dp
            val imgContainer = holder.imgContainer
            val start = data.start
            val audioDuration = data.end - start
            val timeLineAudioView = TimeLineAudioView(imgContainer.context)
            timeLineAudioView.setText("音乐")
            imgContainer.addView(
                timeLineAudioView,
                ViewGroup.LayoutParams(
                    (ratio * audioDuration).roundToInt(),
                    ScreenUtil.dpToPx(imgContainer.context, 24f)
                )
            )
            timeLineAudioView.layoutParams.width = (ratio * audioDuration).roundToInt()


            if (selectedIndex == position && !locked) {
                timeLineAudioView.leftView.visibility = View.VISIBLE
                timeLineAudioView.topView.visibility = View.VISIBLE
                timeLineAudioView.rightView.visibility = View.VISIBLE
                timeLineAudioView.bottomView.visibility = View.VISIBLE
            } else {
                timeLineAudioView.leftView.visibility = View.GONE
                timeLineAudioView.topView.visibility = View.GONE
                timeLineAudioView.rightView.visibility = View.GONE
                timeLineAudioView.bottomView.visibility = View.GONE
            }

            // The listener gets the datas index, which is one less than the adapter position.
            timeLineAudioView.setOnClickListener(
                TimelineSrtClickListener(timeLineAudioView, this, position - 1)
            )

        } else {
            val v = holder.itemView.findViewById<LinearLayout>(ModuleResources.ViewIds.layout_main)
            // Each placeholder is half the screen width and invisible. At the start of the strip
            // the first clip therefore begins at mid-screen, and at the end the last clip can
            // finish there.
            val w = ScreenUtil.getScreenWidth(context) / 2
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                w,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.END or Gravity.CLIP_VERTICAL
            v.layoutParams = params
            v.visibility = View.INVISIBLE
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == emptyItemPlaceHolderType) {
            val v = LayoutInflater.from(parent.context)
                .inflate(ModuleResources.layout.item_timeline_srt_placeholder, parent, false)
            return EmptyViewHolder(v)

        }

        val v = LayoutInflater.from(parent.context)
            .inflate(ModuleResources.layout.item_timeline_srt_item, parent, false)


        return TimelineSrtViewHolder(v)
    }


}
