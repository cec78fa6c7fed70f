/*
 * Looks up the scene image, select marker and name label for one scene row. The fields are
 * lateinit, so if a lookup throws, the exception is swallowed and the unset fields fail only
 * later, when the adapter first reads them.
 */
package app.music.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ModuleResources

class SceneViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var sceneImage: ImageView
    lateinit var selectImage: ImageView
    lateinit var nameText: TextView

    init {
        try {
            sceneImage = itemView.findViewById(ModuleResources.ViewIds.img_scene)
            val bgView: View = itemView.findViewById(ModuleResources.ViewIds.view_scene)
            selectImage = itemView.findViewById(ModuleResources.ViewIds.img_select)
            nameText = itemView.findViewById(ModuleResources.ViewIds.text_name)
        } catch (e: Exception) {
        }
    }
}
