/*
 * Shows a bottom sheet of six editing tools in a horizontal list and passes taps on them to a
 * BottomMenuCallback. onCreate calls initView, which creates the adapter and attaches it to the
 * RecyclerView. It then calls initEvent, which fills the adapter with the menu entries and hooks
 * up item selection. Tapping the root view closes the sheet.
 */
package com.syvavan.clip.module.ui.secondreation.dialog

import app.clip.ui2.BottomMenuAdapter
import app.clip.ui2.BottomMenuCallback

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.BottomMenu
import com.syvavan.clip.module.databinding.DialogDeduplicationBottomBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog

/**
 * 去重操作底部弹窗
 * 用于展示去重相关的处理选项
 */
class DeduplicationBottomDialog(context: Context) : BaseViewBindFullDialog<DialogDeduplicationBottomBinding>(context) {

    /**
     * lateinit: initEvent uses it, so initView must run first, as onCreate ensures.
     */
    lateinit var deduplicationFooterAdapter: BottomMenuAdapter
    var onMenuItemClickListener: BottomMenuCallback? = null

    init {
        // Turns off the background shadow behind this dialog.
        builder.hasShadowBg(false)
    }

    override fun initData() {
        viewBinding
    }

    override fun initEvent() {
        if (viewBinding == null) {
            return
        }

        viewBinding!!.rootView.setOnClickListener(this::onRootClick)

        // 初始化底部菜单数据
        val menus = mutableListOf<BottomMenu>()
        menus.add(BottomMenu("1", R.mipmap.icon_bm_filters, "滤镜"))
        menus.add(BottomMenu("2", R.mipmap.icon_bm_specialeffects, "特效"))
        menus.add(BottomMenu("3", R.mipmap.icon_border, "边框"))
        menus.add(BottomMenu("4", R.mipmap.icon_bm_transition, "转场"))
        menus.add(BottomMenu("5", R.mipmap.icon_mirror, "镜像"))
        menus.add(BottomMenu("6", R.mipmap.icon_masking, "模糊"))

        deduplicationFooterAdapter.setDataList(menus.toMutableList<Any>())
        deduplicationFooterAdapter.notifyDataSetChanged()
        deduplicationFooterAdapter.onMenuSelected = this::onMenuItemSelected

    }

    override fun initView() {
        if (viewBinding == null) {
            return
        }

        deduplicationFooterAdapter = BottomMenuAdapter()
        viewBinding?.rvDeduplication?.layoutManager = LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
        viewBinding?.rvDeduplication?.adapter = deduplicationFooterAdapter
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        viewBinding
        initEvent()
    }

    override fun getRootViewBind(): DialogDeduplicationBottomBinding {
        return DialogDeduplicationBottomBinding.inflate(LayoutInflater.from(context))
    }

    private fun onRootClick(view: View?) {
        dismiss()
    }

    /**
     * A null menu or an unknown key does nothing. So does a missing onMenuItemClickListener, and
     * the sheet stays open after a selection.
     */
    private fun onMenuItemSelected(menu: BottomMenu?) {
        when (menu?.key) {
            "1" -> onMenuItemClickListener?.onFilterClick()
            "2" -> onMenuItemClickListener?.onSpecialEffectClick()
            "3" -> onMenuItemClickListener?.onBorderClick()
            "4" -> onMenuItemClickListener?.onTransitionClick()
            "5" -> onMenuItemClickListener?.onMirrorClick()
            "6" -> onMenuItemClickListener?.onBlurClick()
        }
    }
}
