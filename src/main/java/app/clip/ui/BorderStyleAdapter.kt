/*
 * Lists border styles, showing each one's name and a Glide-loaded cover, and treats the first row
 * as a fixed "no border" entry. Tapping a row hands that item's path to onPathSelected.
 */
package app.clip.ui

import com.bumptech.glide.Glide
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.VideoFilterConfig
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class BorderStyleAdapter : CommonAdapter<VideoFilterConfig>() {

    override fun getItemView(viewType: Int): Any {
        return R.layout.item_border_style
    }

    /**
     * 视图展示
     * 视图UI填充
     */
    override fun onItemViewConvert(holder: CommonViewHolder?, config: VideoFilterConfig?, position: Int) {

        holder ?: return
        config ?: return

        val ivCover = holder.getImageView(R.id.stylePreviewView)
        // Row 0 ignores the config's name and cover, but its config must still be non-null, or the
        // row is left unbound.
        if (position == 0) {
            holder.getTextView(R.id.tvBorderName).text = "无边框"
            ivCover.setImageResource(R.mipmap.icon_clear)
        } else {
            //标题
            holder.getTextView(R.id.tvBorderName).text = config.showName
            //封面
            Glide.with(context).load(config.cover).into(ivCover)
        }

        // The tap on row 0 also passes that config's path, so the list's first item defines what
        // "no border" sends.
        holder.itemView.setOnClickListener {
            onPathSelected?.invoke(config.path)
        }

    }

    /**
     * While this is null, taps do nothing.
     */
    var onPathSelected: ((path:String)->Unit)? = null

}
