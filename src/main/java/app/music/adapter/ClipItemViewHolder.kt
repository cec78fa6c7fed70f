/*
 * Caches one timeline item's subtitle and image rows; ImgTimelineAdapter hides the subtitle row
 * and fills the image row.
 */
package app.music.adapter

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.syvavan.clip.module.R

class ClipItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val srtContainer: LinearLayout = itemView.findViewById(R.id.linear_srt)
    val imgContainer: LinearLayout = itemView.findViewById(R.id.linear_img)
}
