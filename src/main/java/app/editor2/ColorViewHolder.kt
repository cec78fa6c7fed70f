/*
 * Holds the swatch view and the selection marker of one inflated border color cell, which
 * ColorListAdapter fills and toggles.
 */
package app.editor2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R

class ColorViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    val colorView: View = view.findViewById(R.id.color)
    val selectView: View = view.findViewById(R.id.select)
}
