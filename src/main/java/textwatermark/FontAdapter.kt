/*
 * Shows rounded color chips from one of two palettes: panelColors when fontMode is true,
 * colorValues when it is false. Position 0 is an extra cell with a panel icon or a "none" icon,
 * and tapping it calls openColorDialog. Every other position p maps to palette entry p - 1 and
 * reports that string through onColorSelected. The selection outline follows selectedIndex, and
 * the whole list is redrawn on each change.
 */
package textwatermark

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R
import R.ColorResources

class FontAdapter(context: FragmentActivity, private val fontMode: Boolean) : RecyclerView.Adapter<FontViewHolder>() {

    private val context: Context = context
    var listener: FontSelectListener? = null
    /**
     * Starts at 0, the "none" cell, for colorValues, and at 2, the second palette color, for
     * panelColors.
     */
    var selectedIndex: Int = if (!fontMode) 0 else 2

    override fun getItemCount(): Int {
        // One is added for the leading icon cell, so a palette of 10 colors gives 11 items.
        return if (fontMode) ColorResources.panelColors.size + 1 else ColorResources.colorValues.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_color_font_item, parent, false)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return FontViewHolder(view)
    }

    override fun onBindViewHolder(holder: FontViewHolder, position: Int) {
        if (position == 0) {
            if (fontMode) {
                holder.fontImage?.setBackground(context.resources.getDrawable(R.mipmap.ic_color_panel, null))
            } else {
                holder.fontImage?.setBackground(context.resources.getDrawable(R.mipmap.ic_color_none, null))
            }
        }

        if (selectedIndex == position) {
            holder.selectionBackground?.setBackground(context.resources.getDrawable(R.drawable.shape_font_color_select_item, null))
        } else {
            holder.selectionBackground?.setBackground(null)
        }

        // For example, position 3 binds palette index 2. The corner radius is 20 scaled by screen
        // density, so 60 pixels at density 3.
        if (position > 0) {
            if (fontMode) {
                val parseColor = Color.parseColor(ColorResources.panelColors[position - 1])
                val drawable = GradientDrawable()
                drawable.setColor(parseColor)
                drawable.setCornerRadius(context.resources.displayMetrics.density * 20)
                drawable.setShape(GradientDrawable.RECTANGLE)
                holder.fontImage!!.setBackground(drawable)
            } else {
                val parseColor = Color.parseColor(ColorResources.colorValues[position - 1])
                val drawable = GradientDrawable()
                drawable.setColor(parseColor)
                drawable.setCornerRadius(context.resources.displayMetrics.density * 20)
                drawable.setShape(GradientDrawable.RECTANGLE)
                holder.fontImage!!.setBackground(drawable)
            }
        }

        // The click handler keeps the position this item had when it was bound.
        holder.itemView.setOnClickListener { onFontItemClick(position, it) }
    }

    private fun onFontItemClick(index: Int, view: View) {
        if (index == 0) {
            listener?.openColorDialog()
            // In panelColors mode, tapping the panel cell keeps the previous selection. In
            // colorValues mode, the "none" cell becomes selected.
            if (!fontMode) {
                selectedIndex = 0
                notifyDataSetChanged()
            }
        } else {
            selectedIndex = index
            notifyDataSetChanged()
            if (fontMode) {
                listener?.onColorSelected(ColorResources.panelColors[index - 1])
            } else {
                listener?.onColorSelected(ColorResources.colorValues[index - 1])
            }
        }
    }
}
