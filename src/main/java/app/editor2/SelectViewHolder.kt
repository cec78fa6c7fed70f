/*
 * Keeps the selection mark of one detail color item, found once per inflated view.
 */
package app.editor2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R

class SelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val selectView: View = itemView.findViewById<View>(R.id.select)
}
