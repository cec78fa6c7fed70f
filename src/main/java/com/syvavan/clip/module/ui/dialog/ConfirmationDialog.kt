/*
 * A full-screen notice with a single confirm button that runs the given onConfirm action and then
 * dismisses; back press and outside taps cannot close it.
 */
package com.syvavan.clip.module.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.syvavan.clip.module.databinding.DialogConfirmationBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog

class ConfirmationDialog(context: Context, private val message: String, private val onConfirm: () -> Unit) :
    BaseViewBindFullDialog<DialogConfirmationBinding>(context) {
    init {
        builder.dismissOnBackPressed(false).dismissOnTouchOutside(false)
    }

    override fun initData() {
    }

    override fun initEvent() {
        if (null == viewBinding) {
            return
        }
        viewBinding!!.txtConfirm.setOnClickListener {
            onConfirmClick(it)
        }
    }

    override fun initView() {
        if (null == viewBinding) {
            return
        }
        // An empty message keeps whatever tip text the layout defines.
        if (message.isNotEmpty()) {
            viewBinding!!.txtTip.setText(message)
        }

    }

    override fun onCreate() {
        super.onCreate()
        initView()
        initEvent()
    }

    override fun getRootViewBind(): DialogConfirmationBinding {
        return DialogConfirmationBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * The action runs before dismiss, so it executes while the dialog is still showing.
     */
    private fun onConfirmClick(v: View) {
        onConfirm()
        dismiss()
    }
}
