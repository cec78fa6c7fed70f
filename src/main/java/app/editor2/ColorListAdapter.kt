/*
 * Backs the horizontal list of border color swatches in the style popup, reading and writing the
 * border color held on SrtStyleNewPopup. Item 0 clears the border color. Each later item maps to
 * ColorResources.colorValues at position minus one. A tap stores the choice on the popup, asks the
 * refresh callback to redraw, then sends a snapshot of the popup's current style fields to its
 * style callback.
 */
package app.editor2

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.FontStyle
import R.ColorResources
import R.ScreenUtil
import com.syvavan.clip.module.widget.SrtStyleNewPopup
import com.syvavan.libcore.adapter.CommonAdapter
import com.noober.background.drawable.DrawableCreator

class ColorListAdapter(
    private val popup: SrtStyleNewPopup,
    val adapterCallback: RefreshCallback
) : CommonAdapter(false, false) {

    override fun getDataItemViewType(position: Int) = 0

    override fun onCreateDataViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_color, parent, false)
        return ColorViewHolder(view)
    }

    override fun getDataItemCount(): Int {
        // One extra slot holds the leading no-border item. With 10 color values the list shows 11
        // items, and the last one, position 10, binds colorValues[9].
        return ColorResources.colorValues.size + 1
    }

    override fun onBindDataViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder !is ColorViewHolder) return
        // 第一项为“无描边”
        if (position == 0) {
            // A null border color is how the no-border choice is stored, so this item is marked
            // exactly when no border color is set.
            val isSelect = popup.borderColor == null

            holder.colorView.setBackgroundResource(R.drawable.ic_color_none)
            holder.selectView.visibility =
                if (isSelect) View.VISIBLE else View.GONE

            holder.itemView.setOnClickListener {
                popup.borderColor = null
                adapterCallback.onRefresh()

                // The field is set before the FontStyle is built, so the snapshot sent to the
                // style callback carries the new null border color alongside the other current
                // popup values.
                popup.srtStyleCallback.onFontStyleChanged(
                    FontStyle(
                        popup.fontColor,
                        popup.borderColor,
                        popup.backgroundColor,
                        popup.shadowColor,
                        popup.shadowOffset,
                        popup.styleIndex,
                        popup.borderWidth
                    )
                )
            }
            return
        }

        val color =
            ColorResources.colorValues[position - 1]

        // Each swatch is a solid fill of the entry's color string with a 30 dp corner radius.
        // Color.parseColor throws on a string it cannot parse.
        holder.colorView.background = DrawableCreator.Builder()
            .setCornersRadius(
                ScreenUtil.dpToPx(holder.itemView.context, 30f)
            )
            .setSolidColor(Color.parseColor(color))
            .build()

        // Selection compares the stored border color with this entry's color string, so only a
        // swatch whose string equals it shows the marker.
        val isSelected = popup.borderColor == color
        holder.selectView.visibility =
            if (isSelected) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            // The order matches the no-border item: store the color first, then refresh the lists,
            // then report a snapshot of all popup style fields.
            popup.borderColor = color
            adapterCallback.onRefresh()

            popup.srtStyleCallback.onFontStyleChanged(
                FontStyle(
                    popup.fontColor,
                    popup.borderColor,
                    popup.backgroundColor,
                    popup.shadowColor,
                    popup.shadowOffset,
                    popup.styleIndex,
                    popup.borderWidth
                )
            )
        }
    }
}
