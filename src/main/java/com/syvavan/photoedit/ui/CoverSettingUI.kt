/*
 * Builds a bottom-sheet picker that shows assets in a four-column grid through ImageSelectAdapter.
 * The adapter's add, delete and select clicks are forwarded to onCoverSelectListener. initView
 * must run before setData, because setData uses the lateinit adapter. setData puts two placeholder
 * assets first, so the adapter shows the upload and delete entries in positions 0 and 1.
 */
package com.syvavan.photoedit.ui

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import com.syvavan.photoedit.base.BaseViewBindingUI
import com.syvavan.photoedit.bean.PosterAsset
import com.syvavan.photoedit.databinding.BottomSheetCoverPickerBinding
import com.syvavan.photoedit.ui.ImageSelectAdapter.OnItemClickListener

/**
 * type is read only when initView creates the adapter, so changing it afterwards does not affect
 * the current adapter.
 */
open class CoverSettingUI(
    var type: Int = 1,
    context: Context
) : BaseViewBindingUI<BottomSheetCoverPickerBinding>(
    context,
) {

    lateinit var imageSelectAdapter: ImageSelectAdapter
    var onCoverSelectListener: OnItemClickListener? = null

    override fun getRootViewBind(context: Context): BottomSheetCoverPickerBinding {
        return BottomSheetCoverPickerBinding.inflate(LayoutInflater.from(context))
    }

    override fun initView() {
        imageSelectAdapter = ImageSelectAdapter(type)
        viewBinding.rvCovers.layoutManager = GridLayoutManager(context, 4)
        viewBinding.rvCovers.adapter = imageSelectAdapter
        // onCoverSelectListener is read at click time, so it can be assigned after initView. While
        // it is null, clicks do nothing.
        imageSelectAdapter.onItemClickListener = object : OnItemClickListener {
            override fun onSelectImage(image: PosterAsset) {
                onCoverSelectListener?.onSelectImage(image)
            }

            override fun onDeleteImage() {
                onCoverSelectListener?.onDeleteImage()
            }

            override fun onAddImage() {
                onCoverSelectListener?.onAddImage()
            }
        }
    }

    override fun initEvent() {
    }

    fun setData(data: MutableList<PosterAsset>?) {
        // A null list leaves the adapter's data as it was. An empty list still shows the upload
        // and delete entries.
        if (data != null) {
            val list = mutableListOf<PosterAsset>()
            // 前两项为占位：上传入口与删除入口
            list.add(PosterAsset("", "", "", "", ""))
            list.add(PosterAsset("", "", "", "", ""))
            list.addAll(data)
            imageSelectAdapter.setDataList(list)
        }
    }


}
