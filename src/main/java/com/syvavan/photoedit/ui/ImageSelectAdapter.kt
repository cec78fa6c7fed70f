/*
 * Renders a grid where position 0 is an upload entry, position 1 is a delete entry, and later
 * positions are asset thumbnails loaded with Glide. getItemViewType maps positions to view types,
 * getItemView picks a layout for each type, and onItemViewConvert binds labels and click handlers
 * by position. Callers must supply two leading placeholder items, or real assets at positions 0
 * and 1 are shown as entries. Clicks reach onItemClickListener, which is read when the click
 * happens.
 */
package com.syvavan.photoedit.ui

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syvavan.photoedit.R
import com.syvavan.photoedit.bean.PosterAsset
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

/**
 * type picks the upload label: 1 for cover upload, 2 for image upload, 3 for cover selection. Any
 * other value leaves the layout's own text.
 */
class ImageSelectAdapter constructor(var type: Int) : CommonAdapter<PosterAsset>() {

    var onItemClickListener: OnItemClickListener? = null

    // 第 0 项为上传入口，第 1 项为删除入口
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> {
                1
            }

            position == 1 -> {
                2
            }

            else -> {
                super.getItemViewType(position)
            }
        }
    }

    override fun getItemView(viewType: Int): Any? {
        return if (viewType == 1) {
            R.layout.item_image_choose
        } else if (viewType == 2) {
            R.layout.item_image_delete
        } else R.layout.item_cover_picker
    }


    override fun onItemViewConvert(holder: CommonViewHolder?, image: PosterAsset?, position: Int) {
        if (holder == null || image == null) {
            return
        }

        // Binding branches on position, so the items at positions 0 and 1 are used only to pass
        // the null check.
        if (position == 0) {
            holder.itemView.setOnClickListener {
                onItemClickListener?.onAddImage()
            }

            when {
                type == 1 -> {
                    holder.getTextView(R.id.tvSelectCover).text = "上传封面"
                }

                type == 2 -> {
                    holder.getTextView(R.id.tvSelectCover).text = "上传图片"
                }

                type == 3 -> {
                    holder.getTextView(R.id.tvSelectCover).text = "选择封面"
                }
            }
        } else if (position == 1) {
            holder.itemView.setOnClickListener {
                onItemClickListener?.onDeleteImage()
            }
        } else {
            val ivCover = holder.getView(R.id.ivCover) as ImageView
            Glide.with(holder.itemView.context)
                .load(image.thumbnail)
                .into(ivCover)

            // The click captures the asset bound at this position. For example, position 5 sends
            // the sixth list item, which is the fourth real asset after the two placeholders.
            holder.itemView.setOnClickListener {
                onItemClickListener?.onSelectImage(image)
            }
        }
    }


    interface OnItemClickListener {

        fun onSelectImage(image: PosterAsset)

        fun onDeleteImage()

        fun onAddImage()

    }
}
