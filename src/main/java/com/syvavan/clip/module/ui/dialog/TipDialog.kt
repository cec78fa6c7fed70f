/*
 * Shows a single-button notice whose title, message and button label are kept in string fields and
 * copied into the inflated views when onCreate runs. Tapping the button or the root view only
 * dismisses the dialog; it has no callback.
 */
package com.syvavan.clip.module.ui.dialog

import android.app.Activity
import android.view.LayoutInflater
import com.syvavan.clip.module.databinding.DialogTipBinding
import com.qiwu.app.base.dialog.BaseViewBindDialog

/**
 * 通用提示框
 */
class TipDialog(context: Activity) : BaseViewBindDialog<DialogTipBinding>(context) {

    var content: String = ""
    var title: String = ""
    var confirmText: String = ""

    override fun initData() {
        updateTexts(title, content, confirmText)
    }

    override fun initEvent() {
        viewBinding?.run {
            rootView.setOnClickListener {
                dismiss()
            }
            btnConfirm.setOnClickListener {
                dismiss()
            }
        }
    }

    override fun initView() {

    }

    override fun onCreate() {
        super.onCreate()
        updateTexts(title, content, confirmText)
        initEvent()
    }

    override fun getRootViewBind(): DialogTipBinding? {
        return DialogTipBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * Saves the texts first and writes them to the views only if the binding exists, so a call
     * made before onCreate is not lost.
     */
    fun updateTexts(title: String, content: String, confirm: String) {
        this.content = content
        this.title = title
        confirmText = confirm
        viewBinding?.tvTipMessage?.text = title
        viewBinding?.tvContent?.text = content
        viewBinding?.btnConfirm?.text = confirmText
    }
}
