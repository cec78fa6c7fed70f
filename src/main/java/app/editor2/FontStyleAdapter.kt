/*
 * Lists the preset subtitle font styles from ColorResources.fontStyles. Each item is drawn as a
 * preview with the style's fill, outline, text color and shadow, and the item at popup.styleIndex
 * gets a green frame. A tap copies the preset into the subtitle style popup, sends it through
 * srtStyleCallback, then asks the callback to refresh.
 */
package app.editor2

import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import R.ColorResources
import R.ScreenUtil
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.widget.SrtStyleNewPopup
import com.syvavan.libcore.adapter.CommonAdapter
import com.noober.background.drawable.DrawableCreator

class FontStyleAdapter(private val popup: SrtStyleNewPopup,
                       adapterCallback: RefreshCallback
) : CommonAdapter(false, false) {

    private val callback: RefreshCallback = adapterCallback

    override fun getDataItemCount(): Int {
        return ColorResources.fontStyles.size
    }

    override fun getDataItemViewType(position: Int): Int = 0

    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This is a hard cast, so items must come from onCreateDataViewHolder or a
        // ClassCastException is thrown.
        holder as FontStyleViewHolder
        // Selection compares styleIndex with the list position, so the frame follows a tap only
        // when each preset sits at the position equal to its own styleIndex.
        val selected = popup.styleIndex != null && popup.styleIndex == position
        val fontStyle: FontStyle = ColorResources.fontStyles[position]
        // Presets without a background color fall back to a dark fill, and the corners are rounded
        // by 4dp.
        val creator =
            DrawableCreator.Builder()
                .setSolidColor(Color.parseColor(fontStyle.backgroundColor ?: "#242424"))
                .setCornersRadius(ScreenUtil.dpToPx(popup.context, 4f))
        if (selected) {
            creator.setStrokeColor(Color.parseColor("#64FFAE"))
                .setStrokeWidth(ScreenUtil.dpToPx(popup.context, 1f))
        }
        val drawable = creator.build()
        holder.itemView.background = drawable

        // Text outline; no border color means a transparent outline
        val strokeColor =
            if (!fontStyle.borderColor.isNullOrEmpty()) Color.parseColor(fontStyle.borderColor) else 0
        val textView = holder.textView
        // The outline width and miter limit are fixed for every preset; only the outline color
        // varies.
        textView.strokeWidthPx = 10f
        textView.strokeColor = strokeColor
        textView.paint.strokeJoin = Paint.Join.MITER
        textView.paint.strokeMiter = 10f
        holder.textView.setTextColor(Color.parseColor(fontStyle.fontColor))
        // A shadow needs both a color and an offset, and its blur radius is fixed at 10.
        if (!fontStyle.shadowColor.isNullOrEmpty() && fontStyle.shadowOffset != null) {
            holder.textView.setShadowLayer(
                10f, fontStyle.shadowOffset!!.x,
                fontStyle.shadowOffset!!.y, Color.parseColor(fontStyle.shadowColor)
            )
        } else {
            // The shadow is cleared because a recycled view can still carry the previous preset's
            // shadow.
            holder.textView.setShadowLayer(0f, 0f, 0f, 0)
        }

        holder.itemView.setOnClickListener { applyFontStyle(popup, fontStyle, this, it) }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FontStyleViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_font_style, parent, false)
        )
    }

    companion object {
        private fun applyFontStyle(
            popup: SrtStyleNewPopup, fontStyle: FontStyle,
            adapter: FontStyleAdapter, view: View
        ) {
            popup.fontColor     = fontStyle.fontColor
            popup.borderColor   = fontStyle.borderColor
            popup.backgroundColor = fontStyle.backgroundColor
            popup.shadowColor   = fontStyle.shadowColor
            popup.shadowOffset  = fontStyle.shadowOffset
            popup.styleIndex    = fontStyle.styleIndex
            // The popup's border width is copied into the preset, so the reported style keeps the
            // width already chosen. This write changes the shared preset object in ColorResources
            // itself.
            fontStyle.borderWidth = popup.borderWidth

            popup.srtStyleCallback.onFontStyleChanged(fontStyle)
            adapter.callback.onRefresh()
        }
    }
}
