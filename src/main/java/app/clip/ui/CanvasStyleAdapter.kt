/*
 * Lists canvas background styles. Row 0 opens an image picker, row 1 shows a clear icon, and the
 * other rows show a cover from their URL. A tap marks the cover and sets selectedStyle. For row 0
 * this happens only after an image is chosen and the chosen path is written into that style. Then
 * onStyleSelected is called with the chosen style.
 */
package app.clip.ui

import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CanvasStyle
import com.syvavan.clip.module.util.GsonUtil
import app.filetransfer.MediaPicker
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder
import com.cynevel.lib.utils.LogUtil

class CanvasStyleAdapter : CommonAdapter<CanvasStyle>() {

    val tag = "CanvasStyleAdapter"

    override fun getItemView(viewType: Int): Any {
        return R.layout.item_canvas_style
    }

    /**
     * 视图展示
     * 视图UI填充
     */
    override fun onItemViewConvert(holder: CommonViewHolder?, style: CanvasStyle?, position: Int) {

        holder ?: return
        style ?: return

        // This logs the full style as JSON on every bind, including each time a row scrolls back
        // into view.
        LogUtil.i(tag, "画布样式选择：${GsonUtil.toJson(style)}")

        val ivCover = holder.getImageView(R.id.stylePreviewView)
        if (position == 0) {
            ivCover.setImageResource(R.mipmap.icon_chose_image)
        } else if (position == 1) {
            ivCover.setImageResource(R.mipmap.icon_clear)
        } else {
            Glide.with(context).load(style.url).into(ivCover)
        }

        holder.itemView.setOnClickListener {
            // Only the tapped cover gets this background. The code shown never removes it from
            // other rows.
            ivCover.setBackgroundResource(R.drawable.bg_radius_darkgray_line_blue_d8)
            //选择自定义图片
            if (position == 0) {
                // The adapter's context must be an AppCompatActivity, or this cast throws.
                MediaPicker.pickImage(context as AppCompatActivity, 1440, 1080) {
                    if (it != null) {
                        // If the picker returns null, nothing is selected or reported. Otherwise
                        // the selection runs 500 ms later on the row view.
                        holder.itemView.postDelayed({
                            selectedStyle = style
                            // The path is stored on the list item itself, so the same style object
                            // keeps the picked path afterwards.
                            style.path = it.path.toString()
                            LogUtil.i(tag, "选择的图片路径：${style.path}")
                            onStyleSelected?.invoke(selectedStyle!!)
                        }, 500)
                    }
                }
                // This return stops row 0 from being reported right away, before an image exists.
                return@setOnClickListener
            }

            // Row 1 and the URL rows are reported at once with no extra step.
            selectedStyle = style
            onStyleSelected?.invoke(selectedStyle!!)
        }
    }

    /**
     * Stays null until a row is tapped or an image is picked.
     */
    var selectedStyle: CanvasStyle? = null
    var onStyleSelected: ((canvasStyle: CanvasStyle) -> Unit)? = null

}
