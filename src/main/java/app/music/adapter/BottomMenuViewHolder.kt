/*
 * Caches the title label and icon image of one bottom-menu row, found once when the holder is
 * built, so each bind skips the lookups.
 */
package app.music.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ModuleResources

class BottomMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    val title: TextView = itemView.findViewById(ModuleResources.ViewIds.tv_name)

    val icon: ImageView = itemView.findViewById(ModuleResources.ViewIds.iv_icon)
}
