/*
 * Looks up the thumbnail, its container, the check icon and the name label of one effect row once,
 * inside a try that lets construction finish even if a lookup throws. EffectAdapter sizes the
 * container and fills the others on each bind.
 */
package app.music.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ModuleResources

class EffectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var image: ImageView
    lateinit var sceneView: View
    lateinit var selectIcon: ImageView
    lateinit var nameText: TextView
    init {
        try {
            image = itemView.findViewById(ModuleResources.ViewIds.img_scene)
            sceneView = itemView.findViewById(ModuleResources.ViewIds.view_scene)
            selectIcon = itemView.findViewById(ModuleResources.ViewIds.img_select)
            nameText = itemView.findViewById(ModuleResources.ViewIds.text_name)
        }catch (e: Exception){

        }
    }
}
