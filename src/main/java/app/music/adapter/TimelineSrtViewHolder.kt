/*
 * Holds a timeline clip row's subtitle and image containers. TimelineSrtAdapter hides the first
 * and fills the second with an audio view.
 */
package app.music.adapter

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ModuleResources

class TimelineSrtViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val srtContainer: LinearLayout = itemView.findViewById(ModuleResources.ViewIds.linear_srt)

    val imgContainer: LinearLayout = itemView.findViewById(ModuleResources.ViewIds.linear_img)

}
