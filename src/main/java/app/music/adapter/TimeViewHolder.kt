/*
 * Caches the tick label TextView that TimeAxisAdapter fills with a label or dot and resizes.
 */
package app.music.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvavan.clip.module.R

class TimeViewHolder(
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    val timeText: TextView = itemView.findViewById(R.id.tv_time)
}
