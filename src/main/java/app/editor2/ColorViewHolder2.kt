/*
 * Holds the swatch view and selection mark of one color panel item, looked up once per inflated
 * view.
 */
package app.editor2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R

class ColorViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val colorView: View = itemView.findViewById<View>(R.id.color)
    val selectView: View = itemView.findViewById<View>(R.id.select)
}
