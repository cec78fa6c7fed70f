/*
 * Caches a timeline row's subtitle container and image container, both LinearLayouts found by id
 * once when the holder is built.
 */
package app.music.adapter

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ModuleResources

class TimelineSrtItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val srtContainer: LinearLayout = itemView.findViewById(ModuleResources.ViewIds.linear_srt)

    val imgContainer: LinearLayout = itemView.findViewById(ModuleResources.ViewIds.linear_img)
}
