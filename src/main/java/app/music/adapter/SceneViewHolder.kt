/*
 * Looks up four views of a scene item when the holder is created, tolerating layouts that lack
 * some of them.
 */
package app.music.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvavan.clip.module.R

class SceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var sceneImage: ImageView
    lateinit var sceneView: View
    lateinit var selectImage: ImageView
    lateinit var nameText: TextView

    init {
        // Views missing from the layout are left uninitialized
        try {
            sceneImage = itemView.findViewById(R.id.img_scene)
            sceneView = itemView.findViewById(R.id.view_scene)
            selectImage = itemView.findViewById(R.id.img_select)
            nameText = itemView.findViewById(R.id.text_name)
        } catch (e: Exception) {
        }
    }
}
