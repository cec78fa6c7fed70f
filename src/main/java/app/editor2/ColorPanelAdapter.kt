/*
 * Shows the subtitle style popup's quick color row. Position 0 opens the full color picker, and
 * the remaining positions are rounded swatches from ColorResources.panelColors. Picking a swatch
 * writes it to popup.fontColor, asks the callback to refresh, and reports a FontStyle built from
 * the popup's current fields. The picker receives an SrtStyleHolder wrapping this popup and
 * adapter, so a color chosen there reaches the same popup and refresh callback.
 */
package app.editor2

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import R.ColorResources
import R.ScreenUtil
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.widget.ColorAllPickerPopup
import com.syvavan.clip.module.widget.SrtStyleNewPopup
import com.syvavan.libcore.adapter.CommonAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.noober.background.drawable.DrawableCreator

class ColorPanelAdapter(
    val popup: SrtStyleNewPopup,
    adapterCallback: RefreshCallback,
) : CommonAdapter(false, false) {

    val callback: RefreshCallback = adapterCallback

    override fun getDataItemCount(): Int {
        // The first item opens the full color picker
        return ColorResources.panelColors.size + 1
    }

    override fun getDataItemViewType(position: Int): Int = 0

    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ColorViewHolder2) return
        // Position 0 is the picker entry. It gets an icon background and no selection mark, and it
        // returns before the hex lookup.
        if (position == 0) {
            val colorView = holder.colorView
            colorView.setBackgroundResource(R.drawable.ic_color_panel)
            holder.selectView.visibility = View.INVISIBLE
            holder.itemView.setOnClickListener {
                openColorPicker(
                    popup,
                    this,
                    it
                )
            }
            return
        }
        // The index is shifted by one because of the entry at position 0; for example, position 3
        // shows panelColors[2].
        val hex: String = ColorResources.panelColors[position - 1]
        val colorView = holder.colorView
        val drawable = DrawableCreator.Builder()
            .setCornersRadius(ScreenUtil.dpToPx(holder.itemView.context, 30f))
            .setSolidColor(Color.parseColor(hex))
            .build()
        colorView.background = drawable

        // An item is marked only when popup.fontColor equals this hex string exactly.
        holder.selectView.visibility = if (popup.fontColor == hex) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener { selectColor(popup, hex, this, it) }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ColorViewHolder2(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_color, parent, false)
        )
    }

    companion object {

        private fun selectColor(
            popup: SrtStyleNewPopup, hex: String,
            adapter: ColorPanelAdapter, view: View
        ) {
            popup.fontColor = hex
            // The refresh goes through the callback given to the constructor, not through
            // notifyDataSetChanged on this adapter.
            adapter.callback.onRefresh()
            // A new FontStyle is built from the popup's current fields, so only the font color
            // differs from the previous style.
            popup.srtStyleCallback.onFontStyleChanged(
                FontStyle(
                    popup.fontColor, popup.borderColor, popup.backgroundColor,
                    popup.shadowColor, popup.shadowOffset, popup.styleIndex, popup.borderWidth
                )
            )
        }

        private fun openColorPicker(
            popup: SrtStyleNewPopup,
            adapter: ColorPanelAdapter,
            view: View,
        ) {
            // The picker opens over popup.activity and starts with the current font color as its
            // selection.
            val popupView: BasePopupView = XPopup.Builder(popup.activity)
                .hasNavigationBar(false)
                .asCustom(
                    ColorAllPickerPopup(
                        popup.activity, popup.fontColor,
                        SrtStyleHolder(popup, adapter)
                    )
                )
            popupView.show()
        }
    }
}
