/*
 * Lists music category names, highlights the one at selectedIndex, and passes a tap on a different
 * name to the listener's panel. The panel then selects the tab whose entry in typeNames equals the
 * tapped name.
 */
package app.music.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.editor2.MusicSetCallbackHolder
import com.syvavan.clip.module.ModuleResources

class MusicTypeAdapter(context: FragmentActivity, data: List<String>) :
    RecyclerView.Adapter<MusicTypeViewHolder>() {

    private var types = data
    var listener: MusicSetCallbackHolder? = null
    /**
     * Index of the highlighted name; 0 highlights the first entry before any tap.
     */
    var selectedIndex = 0
    override fun getItemCount(): Int {
        return types.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicTypeViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(ModuleResources.layout.layout_music_type_item, parent, false)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return MusicTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: MusicTypeViewHolder, position: Int) {
        holder.nameView?.text = types[position]
        if (selectedIndex == position) {
            holder.statusView?.visibility = View.VISIBLE
            holder.nameView?.setTextColor(Color.parseColor("#25C1FF"))
        } else {
            holder.statusView?.visibility = View.INVISIBLE
            holder.nameView?.setTextColor(Color.parseColor("#FFFFFF"))
        }
        // Re-tapping the highlighted name is ignored; otherwise all rows are redrawn before the
        // panel is told.
        holder.itemView.setOnClickListener {
            if (selectedIndex != position) {
                selectedIndex = position
                notifyDataSetChanged()
                listener?.let { listener ->
                    var type = types[position]

                    // Calls selectTab for every matching index, so duplicate names would select
                    // each match in turn and leave the last one selected.
                    for ((i, item) in listener.ref.typeNames.withIndex()) {
                        if (item == type) {
                            listener.ref.selectTab(i)
                        }
                    }
                }
            }
        }
    }


}
