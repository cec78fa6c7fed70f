/*
 * Lists keyframe effects as a row of rounded thumbnails with names, marks one as selected, and
 * writes the chosen effect id into the popup of the attached EffectPopupHolder. The caller assigns
 * items and the listener. A tap stores the position, rebinds every row so only one check icon
 * shows, then writes the id.
 */
package app.music.adapter

import R.ScreenUtil

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.httpbean.KeyframesConfigBean
import com.syvavan.imageloader.transformation.CenterCropRadiusTransformation
import app.editor2.EffectPopupHolder

class EffectAdapter(private val context: Activity) :
    RecyclerView.Adapter<EffectViewHolder>() {
    /**
     * Starts empty; assigning a new list here does not by itself refresh the rows.
     */
    var items : List<KeyframesConfigBean> = mutableListOf()
    /**
     * Starts at 0, so the first row shows its check icon before any tap.
     */
    var selectedPosition = 0
    var onEffectSelectListener: EffectPopupHolder? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(ModuleResources.layout.item_effect, parent, false)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        return EffectViewHolder(view)
    }

    override fun onBindViewHolder(holder: EffectViewHolder, @SuppressLint("RecyclerView") position: Int) {

        // Same trailing-margin rule as the filter list: only the last row gets 16 × the density.
        val layoutParams = holder.sceneView.layoutParams as LinearLayout.LayoutParams
        val density = context.resources.displayMetrics.density
        layoutParams.marginEnd = if (position == items.size - 1) {
            (density * 16).toInt()
        } else {
            0
        }

        holder.sceneView.layoutParams = layoutParams

        // An id of -1 loads the bundled filter-none icon instead of the item's GIF URL. Both paths
        // crop to an 8 dp corner radius.
        if(items[position].id == -1){
            Glide.with(context)
                .load(ModuleResources.mipmap.ic_filter_none)
                .transform(CenterCropRadiusTransformation(context, ScreenUtil.dpToPx(context, 8f)))
                .into(holder.image)
        }else{
            Glide.with(context)
                .asGif()
                .load(items[position].imgUrl)
                .transform(CenterCropRadiusTransformation(context, ScreenUtil.dpToPx(context, 8f)))
                .into(holder.image)
        }
        holder.nameText.text = items[position].name
        // 设置选中状态和点击事件
        if (selectedPosition == position) {
            holder.selectIcon.visibility = View.VISIBLE
            holder.nameText.setTextColor(Color.parseColor("#E5E5E6"))
        } else {
            holder.selectIcon.visibility = View.GONE
            holder.nameText.setTextColor(Color.parseColor("#E5E5E6"))
        }

        // The position is captured at bind time. notifyDataSetChanged rebinds every row, which
        // moves the check icon and refreshes each captured position.
        holder.itemView.setOnClickListener {
            selectedPosition = position
            notifyDataSetChanged()
            // With no listener attached, a tap still moves the selection but sends no id. An id of
            // -1 is written as it is.
            if (onEffectSelectListener != null) {
                onEffectSelectListener!!.popup.effectId = items[position].id
            }
        }
    }
}
