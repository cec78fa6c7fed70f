/*
 * Holds one chip cell: fontImage shows the color and selectionBackground carries the selection
 * outline. A view that is missing, or not yet looked up when a lookup throws, stays null.
 */
package textwatermark

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R

class FontViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val fontImage: ImageView?

    val selectionBackground: View?

    init {
        var image: ImageView? = null
        var background: View? = null
        try {
            image = itemView.findViewById<ImageView>(R.id.img_color)
            background = itemView.findViewById<View>(R.id.view_img_root)
        } catch (ignored: Exception) {
        }
        fontImage = image
        selectionBackground = background
    }
}
