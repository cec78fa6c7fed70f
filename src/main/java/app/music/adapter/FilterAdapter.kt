/*
 * Shows video filters as a row of cover thumbnails with names and applies the one the user taps
 * through the attached FilterPopupHolder's popup. Row 0 is the no-filter entry: it shows a bundled
 * icon and, on tap, installs an empty FilterConfig and applies it directly. Other rows pass their
 * position to popup.selectFilter. Each tap updates selectedPosition and rebinds every row, so
 * exactly one row shows the check image and the highlight color.
 */
package app.music.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.FilterConfig
import com.syvavan.clip.module.bean.VideoFilterConfig
import com.cynevel.lib.Global
import app.editor2.FilterConfigApplier
import app.editor2.FilterPopupHolder

class FilterAdapter(private val context: Activity, private val data: List<VideoFilterConfig>) :
    RecyclerView.Adapter<SceneViewHolder>() {

    /**
     * Starts at 0, the no-filter row, so that row is highlighted before any tap.
     */
    var selectedPosition = 0
    var onFilterSelectListener: FilterPopupHolder? = null
    /**
     * Fixed to true, so row 0 always takes the no-filter path when binding. The click path checks
     * only for position 0.
     */
    private val showNoneItem = true // 是否展示"无"滤镜 item

    // 获取 item 数量
    override fun getItemCount(): Int {
        return data.size
    }

    // 创建 ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneViewHolder {
        @SuppressLint("InflateParams")
        val view = LayoutInflater.from(parent.context).inflate(ModuleResources.layout.item_filter,
            parent,
            false)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        return SceneViewHolder(view)
    }

    // 绑定 ViewHolder
    override fun onBindViewHolder(
        holder: SceneViewHolder, @SuppressLint("RecyclerView") position: Int
    ) {
        val videoFilterConfig = data[position]

        val layoutParams = holder.sceneView.layoutParams as LinearLayout.LayoutParams
        val density = context.resources.displayMetrics.density
        // Only the last item gets a trailing margin of 16 × the scale. Every other row
        // resets it to 0 so recycled views don't keep it.
        layoutParams.marginEnd = if (position == data.size - 1) {
            (density * 16).toInt()
        } else {
            0
        }
        holder.sceneView.layoutParams = layoutParams
        // data[0] still supplies the label under the icon, even though its cover is not loaded.
        if (position == 0 && showNoneItem) {
            // 展示"无"滤镜
            Glide.with(context).load(ModuleResources.mipmap.ic_filter_none).into(holder.sceneImage)
        } else {
            // A cover URL ending in .gif is decoded as an animated GIF. Any other value goes
            // through Glide's default loader.
            if (videoFilterConfig.cover.endsWith(".gif")) {
                // 加载 GIF 图片
                Glide.with(context).asGif().load(videoFilterConfig.cover).into(holder.sceneImage)
            } else {
                // 加载普通图片
                Glide.with(context).load(videoFilterConfig.cover).into(holder.sceneImage)
            }
        }

        holder.nameText.text = videoFilterConfig.showName

        if (selectedPosition == position) {
            // 显示选中状态
            holder.selectImage.visibility = View.VISIBLE
            holder.nameText.setTextColor(Global.getColor(ModuleResources.color.color_text_special_p))
        } else {
            // 隐藏选中状态
            holder.selectImage.visibility = View.GONE
            holder.nameText.setTextColor(Global.getColor(ModuleResources.color.color_text_special_n))
        }

        // 点击事件
        holder.itemView.setOnClickListener {
            // The bind-time position is reused here. The full rebind from notifyDataSetChanged
            // refreshes every captured position and the highlight.
            selectedPosition = position
            notifyDataSetChanged()
            if (onFilterSelectListener != null) {
                // The no-filter config is built from two empty strings, 1F and an empty list. The
                // adjust views are hidden before FilterConfigApplier pushes that config to the
                // popup's listener.
                if (position == 0) {
                    // 无滤镜
                    onFilterSelectListener!!.popup.curFilterConfig =
                        FilterConfig("", "", 1F, ArrayList())
                    onFilterSelectListener!!.popup.hideAdjustViews()
                    FilterConfigApplier.apply(onFilterSelectListener!!.popup.listener,
                        onFilterSelectListener!!.popup.curFilterConfig!!
                    )
                } else {
                    onFilterSelectListener!!.popup.selectFilter(position)
                }
            }
        }
    }


}
