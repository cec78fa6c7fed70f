/*
 * A full-screen dialog that offers two mutually exclusive choices, the current item or all items,
 * plus a regenerate button. onCreate wires the click listeners through initEvent. The two option
 * rows call updateSelection with tag 0 or 1, which restyles both rows so only the chosen one looks
 * selected. The regenerate button opens a LoadingDialog on top. No field keeps the choice, so the
 * icons and backgrounds are the only record of it.
 */
package com.syvavan.clip.module.ui.secondreation.dialog

import android.view.LayoutInflater
import android.view.View

import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.databinding.DialogRegenerateCommentaryBinding
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.qiwu.app.base.dialog.BaseViewBindFullDialog

class RegenerateCommentaryDialog protected constructor() : BaseViewBindFullDialog<DialogRegenerateCommentaryBinding>(null) {

    /**
     * Bound to the root view, so a tap on any part of the root that no child consumes closes the
     * dialog.
     */
    private fun dismissDialog(view: View) {
        dismiss()
    }

    private fun onSelectCurrentClick(view: View) {
        updateSelection(0)
    }

    private fun onSelectAllClick(view: View) {
        updateSelection(1)
    }

    private fun onRegenerateClick(view: View) {
        val loadingDialog = LoadingDialog(context)
        loadingDialog.setText("解说二创中")
        loadingDialog.show()
    }

    override fun initEvent() {
        // Returns early when the binding is absent, so no listener is attached in that case.
        if (viewBinding == null) return
        viewBinding!!.rootView.setOnClickListener(this::dismissDialog)
        viewBinding!!.llSelectCurrent.setOnClickListener(this::onSelectCurrentClick)
        viewBinding!!.llSelectAll.setOnClickListener(this::onSelectAllClick)
        viewBinding!!.btnRegenerate.setOnClickListener(this::onRegenerateClick)
    }

    override fun onCreate() {
        super.onCreate()
        initEvent()
    }

    /**
     * Resets both rows to the unselected icon and background first, then marks the row for tag 0
     * (current) or 1 (all). Any other tag leaves both rows unselected.
     */
    fun updateSelection(selectTag: Int) {
        if (viewBinding == null) return
        viewBinding!!.ivSelectCurrentIcon.setImageResource(ModuleResources.mipmap.icon_unchose)
        viewBinding!!.ivSelectIcon.setImageResource(ModuleResources.mipmap.icon_unchose)
        viewBinding!!.llSelectCurrent.setBackgroundResource(ModuleResources.drawable.bg_radius_lightgray2_d4)
        viewBinding!!.llSelectAll.setBackgroundResource(ModuleResources.drawable.bg_radius_lightgray2_d4)
        when (selectTag) {
            0 -> {
                viewBinding!!.ivSelectCurrentIcon.setImageResource(ModuleResources.mipmap.ic_confirm)
                viewBinding!!.llSelectCurrent.setBackgroundResource(ModuleResources.drawable.bg_radius_lightgray_d4)
            }
            1 -> {
                viewBinding!!.ivSelectIcon.setImageResource(ModuleResources.mipmap.ic_confirm)
                viewBinding!!.llSelectAll.setBackgroundResource(ModuleResources.drawable.bg_radius_lightgray_d4)
            }
        }
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun getRootViewBind(): DialogRegenerateCommentaryBinding {
        return DialogRegenerateCommentaryBinding.inflate(LayoutInflater.from(context))
    }
}
