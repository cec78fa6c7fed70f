/*
 * Shows scene images by resource id with their names and marks the row at selectedPosition with a
 * visible select icon and blue text. A tap on any row, even the selected one, moves the selection
 * and redraws all rows. It then copies the index into listener.popup.selectedIndex when a listener
 * is set.
 */
package app.music.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.editor2.ScenePopupHolder
import com.bumptech.glide.Glide
import com.syvavan.clip.module.ModuleResources

class SceneAdapter(context: Activity, data: ArrayList<Int>, name: ArrayList<String>) :
    RecyclerView.Adapter<SceneViewHolder2>() {
    private val activity: Activity = context
    private var images: ArrayList<Int> = data
    private var names: ArrayList<String> = name
    /**
     * Starts at 0, so the first scene appears selected until a tap.
     */
    var selectedPosition = 0

    var listener: ScenePopupHolder? = null
    override fun getItemCount(): Int {
        return images.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneViewHolder2 {

        val view = LayoutInflater.from(parent.context)
            .inflate(ModuleResources.layout.item_scene, parent, false)

        return SceneViewHolder2(view)
    }

    override fun onBindViewHolder(holder: SceneViewHolder2, position: Int) {
        // Both branches load the resource id with Glide into the scene image.
        if (position == 0) {
            Glide.with(activity).load(images[position]).into(holder.sceneImage)

        } else {
            Glide.with(activity).load(images[position]).into(holder.sceneImage)

        }
        // The row count comes from images, so names must have at least as many entries or binding
        // throws.
        holder.nameText.setText(names[position])
        if (selectedPosition == position) {
            holder.selectImage?.visibility = View.VISIBLE
            holder.nameText?.setTextColor(Color.parseColor("#25C1FF"))
        } else {
            holder.selectImage?.visibility = View.GONE
            holder.nameText?.setTextColor(Color.parseColor("#DEFFFFFF"))
        }
        // Even a repeat tap redraws all rows and rewrites the popup index.
        holder.itemView.setOnClickListener {
            selectedPosition = position
            notifyDataSetChanged()
            listener?.let {
                it.popup.selectedIndex = selectedPosition
            }

        }
    }


}
