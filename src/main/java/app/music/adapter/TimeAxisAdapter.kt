/*
 * Draws the time ruler for the tracks: one tick per label between two half-screen placeholders.
 * Even-indexed ticks show their label text and odd ones a bold dot, and all ticks share
 * totalDuration × 0.3 pixels equally, the same 0.3 scale the clip tracks use.
 */
package app.music.adapter

import R.ScreenUtil

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.syvavan.clip.module.R
import com.syvavan.libcore.adapter.CommonAdapter


import kotlin.math.roundToInt

class TimeAxisAdapter(
    private val context: Context,
    private val totalDuration: Double
) : CommonAdapter(false, false) {


    private val placeholderViewType = 1
    private val itemViewType = 2
    /**
     * Callers fill this list and must notify the adapter; nothing here does.
     */
    val labels = mutableListOf<String>()
    private val widthRatio = 0.3

    override fun getDataItemCount(): Int {
        // An empty labels list leaves only the two placeholders, so binding never divides by zero.
        return labels.size + 2
    }

    override fun getDataItemViewType(position: Int): Int {
        return when (position) {
            0 -> placeholderViewType
            labels.size + 1 -> placeholderViewType
            else -> itemViewType
        }
    }

    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TimeViewHolder) {
            val actualPosition = position - 1
            val name = labels[actualPosition]

            // Equal to the label index; labels A, B, C at positions 1 to 3 show A, a dot, then C.
            val seconds = position -1

            if (seconds % 2 == 0) {
                holder.timeText.text = name
                holder.timeText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                holder.timeText.text = "·"
                holder.timeText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }

            // For totalDuration 10000 and 10 labels, each tick is round(3000 / 10) = 300 px.
            val itemWidth = ((totalDuration * widthRatio) / labels.size).roundToInt()

            val params = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.END or Gravity.CLIP_VERTICAL
            holder.timeText.layoutParams = params
        }
        else {
            val linearLayout: LinearLayout = holder.itemView.findViewById(R.id.layout_main)
            val screenWidth = ScreenUtil.getScreenWidth(context)
            // Half-screen spacers let the first and last ticks reach the screen's middle;
            // INVISIBLE keeps the width but draws nothing.
            val placeholderLinearLayoutParams = LinearLayout.LayoutParams(screenWidth/2, LinearLayout.LayoutParams.WRAP_CONTENT)
            placeholderLinearLayoutParams.gravity = Gravity.END or Gravity.CLIP_VERTICAL
            linearLayout.layoutParams = placeholderLinearLayoutParams
            linearLayout.visibility = View.INVISIBLE
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == placeholderViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_timeline_placeholder, parent, false)
            return PlaceholderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_timeline, parent, false)
            return TimeViewHolder(view)
        }
    }
}
