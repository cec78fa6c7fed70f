/*
 * Shows a list of colour swatches. Binding row 0 picks a default colour, and each tap records the
 * colour and reports it through onColorSelected.
 */
package app.clip.ui

import android.graphics.Color
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.MultiColorInfo
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class CanvasColorAdapter : CommonAdapter<MultiColorInfo>() {

    override fun getItemView(viewType: Int): Any {
        return R.layout.item_canvas_color
    }

    /**
     * 视图展示
     * 视图UI填充
     */
    override fun onItemViewConvert(holder: CommonViewHolder?, color: MultiColorInfo?, position: Int) {

        holder ?: return
        color ?: return

        //默认选择第一个
        if (selectedColor == null && position == 0) {
            selectedColor = color
        }

        val colorView = holder.getView(R.id.colorView)
        // Color.parseColor throws IllegalArgumentException if mStringValue cannot be parsed.
        colorView?.setBackgroundColor(Color.parseColor(color.mStringValue))

        holder.itemView.setOnClickListener {
            selectedColor = color
            onColorSelected?.invoke(selectedColor!!)
        }

    }

    /**
     * Stays null until row 0 is bound or a row is tapped.
     */
    var selectedColor:MultiColorInfo? = null
    var onColorSelected: ((color: MultiColorInfo) -> Unit)? = null

}
