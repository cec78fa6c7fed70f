/*
 * Fills a grid with square swatches from ColorResources.detailColors and outlines the swatch at
 * selectedIndex. A tap moves the selection and redraws every item. It then writes the tapped color
 * string into the font style of the editor reached through listener.dialog.fontEditor. Finally it
 * asks that host's colorApplier to apply the style. The selection lives only in selectedIndex, so
 * it is lost when the adapter is recreated.
 */
package textwatermark

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R
import R.ColorResources

class ColorAdapter(context: FragmentActivity, private val itemSize: Int) : RecyclerView.Adapter<ColorViewHolder>() {

    private val context: Context = context
    var listener: ColorDialogListener? = null
    /**
     * Starts at position 11, so that swatch shows the selection overlay before any tap.
     */
    var selectedIndex: Int = 11

    override fun getItemCount(): Int = ColorResources.detailColors.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_color_all_item, parent, false)
        // 12 columns fill the available width
        val radius = itemSize / 12
        // For example, a grid 600 pixels wide gives square items of 50 by 50 pixels.
        view.layoutParams = ViewGroup.LayoutParams(radius, radius)
        return ColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.colorImage?.let {
            // Each entry must be a string that Color.parseColor accepts, or binding throws.
            val dr = ColorDrawable(Color.parseColor(ColorResources.detailColors[position]))
            it.setBackground(dr)
        }

        if (selectedIndex == position) {
            holder.colorImage?.setImageDrawable(context.resources.getDrawable(R.drawable.shape_color_all_select, null))
        } else {
            holder.colorImage?.setImageDrawable(context.resources.getDrawable(R.color.color_transparent, null))
        }

        // The click handler keeps the position this item had when it was bound.
        holder.itemView.setOnClickListener { onColorClick(position, it) }
    }

    private fun onColorClick(index: Int, view: View) {
        selectedIndex = index
        notifyDataSetChanged()
        val listener = this.listener
        if (listener != null) {
            val color = ColorResources.detailColors[index]
            // With no listener, or no fontEditor on its dialog, a tap changes only the selection.
            val fontEditor = listener.dialog.fontEditor
            if (fontEditor != null) {
                fontEditor.host.fontStyle?.fontColor = color
                val host = fontEditor.host
                val styleListener = host.colorApplier
                if (styleListener != null) {
                    styleListener.applyStyle(host.fontStyle!!)
                }
            }
        }
    }
}
