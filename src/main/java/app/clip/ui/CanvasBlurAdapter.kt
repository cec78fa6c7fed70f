/*
 * Lists canvas blur options and turns a tapped row's position into a blur strength. Each tap
 * stores that strength in selectedStrength and reports it through onStrengthSelected. Row 0 is a
 * clear option that shows an icon instead of a name.
 */
package app.clip.ui

import android.view.View
import android.widget.TextView
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CanvasBlur
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class CanvasBlurAdapter : CommonAdapter<CanvasBlur>() {

    override fun getItemView(viewType: Int): Any {
        return R.layout.item_canvas_blur
    }

    /**
     * 视图展示
     * 视图UI填充
     */
    override fun onItemViewConvert(holder: CommonViewHolder?, blur: CanvasBlur?, position: Int) {

        holder ?: return
        blur ?: return

        val blurName = holder.getView(R.id.blurNameTextView) as TextView
        // Row 0 hides the name and shows the clear icon. Other rows do the reverse, and both views
        // are set every time because rows are reused.
        if (position == 0) {
            blurName.visibility = View.GONE
            holder.getView(R.id.ivClear).visibility = View.VISIBLE

        } else {
            blurName.visibility = View.VISIBLE
            holder.getView(R.id.ivClear).visibility = View.GONE
            blurName.text = blur.name
        }

        holder.itemView.setOnClickListener {
            //强度计算
            val strength = if (position == 0) 0f else 120f + (position - 1) * 40f
            selectedStrength = strength
            onStrengthSelected?.invoke(selectedStrength)
        }
    }



    /**
     * Holds the last tapped strength. It starts at 0 and is not read when rows are bound.
     */
    var selectedStrength = 0f
    var onStrengthSelected: ((strength:Float)->Unit)? = null

}
