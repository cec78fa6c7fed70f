/*
 * Lists the detail colors as tappable swatches in the full color picker popup and marks the one
 * matching popup.nowColor. A tap stores the hex as nowColor and rebinds every row so the mark
 * moves. It then copies the color into the subtitle style popup reached through popup.listener,
 * refreshes that popup's panel and sends a FontStyle built from its fields.
 */
package app.editor2

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import R.ColorResources
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.widget.ColorAllPickerPopup
import com.syvavan.libcore.adapter.CommonAdapter

class ColorDetailAdapter(private val popup: ColorAllPickerPopup) :
    CommonAdapter(false, false) {
    override fun getDataItemCount(): Int = ColorResources.detailColors.size

    override fun getDataItemViewType(position: Int): Int = 0

    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is SelectViewHolder) return
        val hex: String = ColorResources.detailColors[position]
        holder.itemView.setBackgroundColor(Color.parseColor(hex))
        // The match uses exact string equality, so the same color written in a different letter
        // case is not marked.
        holder.selectView.visibility =
            if (popup.nowColor == hex) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            selectDetailColor(
                popup, hex, this, it
            )
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_detail_color, parent, false)
        )
    }

    private fun selectDetailColor(
        popup: ColorAllPickerPopup, hex: String,
        adapter: ColorDetailAdapter, view: View
    ) {
        popup.nowColor = hex
        adapter.notifyDataSetChanged()
        // Apply the picked color as font color of the subtitle style popup
        val listener = popup.listener
        val color = popup.nowColor
        listener.popup.fontColor = color
        listener.adapter.callback.onRefresh()
        val stylePopup = listener.adapter.popup
        // FontStyle is rebuilt from all seven current fields, so the other style settings pass
        // through unchanged beside the new font color.
        stylePopup.srtStyleCallback.onFontStyleChanged(
            FontStyle(
                stylePopup.fontColor, stylePopup.borderColor, stylePopup.backgroundColor,
                stylePopup.shadowColor, stylePopup.shadowOffset, stylePopup.styleIndex, stylePopup.borderWidth
            )
        )
    }
}
