/*
 * Looks up the status marker and name label once per item view. A failed lookup is swallowed and
 * leaves the field null, which the adapter's safe calls tolerate.
 */
package app.music.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ModuleResources

class MusicTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var statusView: View? = null
    var nameView: TextView? = null

    init {
        try {
            statusView = itemView.findViewById(ModuleResources.ViewIds.view_status)
            nameView = itemView.findViewById(ModuleResources.ViewIds.text_name)
        } catch (e: Exception) {

        }
    }
}
