/*
 * Shows a confirm/cancel prompt. Its title, message and confirm label come from three string
 * fields that callers set before showing it. onCreate copies them into the inflated binding and
 * wires the click handlers. Only the confirm button runs onConfirmClickListener, and every tap
 * path then dismisses the dialog.
 */
package com.syvavan.clip.module.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.syvavan.clip.module.databinding.DialogReturnPromptBinding
import com.qiwu.app.base.dialog.BaseViewBindDialog

/**
 * 返回提示框
 */
class ReturnPromptDialog(context: Context) :
    BaseViewBindDialog<DialogReturnPromptBinding>(context) {

    var onConfirmClickListener: (() -> Unit)? = null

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
                // The callback runs before dismiss, so it still sees the dialog showing; with a
                // null listener, confirm behaves like cancel.
                onConfirmClickListener?.invoke()
                dismiss()
            }
            btnCancel.setOnClickListener {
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

    override fun getRootViewBind(): DialogReturnPromptBinding? {
        return DialogReturnPromptBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * Stores the texts even when the binding is null, so values set early are written to the views
     * again in onCreate.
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
