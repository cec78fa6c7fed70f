/*
 * Holds one swatch cell. colorImage is null when the item has no img_color view or when the lookup
 * throws, so every use of it goes through a null check.
 */
package textwatermark

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R

class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val colorImage: ImageView? = try {
        itemView.findViewById<ImageView?>(R.id.img_color)
    } catch (ignored: Exception) {
        null
    }
}
