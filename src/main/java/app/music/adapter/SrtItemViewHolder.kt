/*
 * Caches the same two rows for SrtTimelineAdapter, which hides the image row and fills the
 * subtitle row.
 */
package app.music.adapter

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.syvavan.clip.module.R

class SrtItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val srtContainer: LinearLayout = itemView.findViewById(R.id.linear_srt)
    val imgContainer: LinearLayout = itemView.findViewById(R.id.linear_img)
}
