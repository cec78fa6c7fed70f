/*
 * Shows a full-screen dialog inflated from DialogClipBinding whose only behaviour is closing
 * itself. onCreate wires click listeners on the root view and the back icon, and both handlers
 * just call dismiss(). initView and initData are empty.
 */
package com.syvavan.clip.module.ui.videoeditingv2.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.syvavan.clip.module.databinding.DialogClipBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog

/**
 * 裁剪弹窗
 */
class ClipDialog(context: Context) : BaseViewBindFullDialog<DialogClipBinding?>(context) {

    override fun getRootViewBind(): DialogClipBinding {
        return DialogClipBinding.inflate(LayoutInflater.from(context))
    }

    override fun initView() {

    }

    override fun initData() {

    }

    private fun onRootClick(v: View) {
        dismiss()
    }

    private fun onBackClick(v: View) {
        dismiss()
    }

    override fun initEvent() {
        // If the binding is still null at this point, no listener is attached, and neither tap can
        // close the dialog.
        if (viewBinding == null) {
            return
        }
        viewBinding!!.rootView.setOnClickListener { v: View -> this.onRootClick(v) }
        viewBinding!!.ivBack.setOnClickListener { v: View -> this.onBackClick(v) }
    }

    override fun onCreate() {
        super.onCreate()
        initEvent()
    }
}
