/*
 * A modal yes/no dialog. Back press and outside taps are disabled in init, so only the two buttons
 * close it, and each button reports to onDialogConfirmListener before dismissing.
 */
package com.syvavan.clip.module.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.syvavan.clip.module.databinding.DialogConfirmCancelBinding
import com.qiwu.app.base.dialog.BaseViewBindDialog

class ConfirmCancelDialog(context: Context) :
    BaseViewBindDialog<DialogConfirmCancelBinding>(context) {
    init {
        builder.dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
    }

    /**
     * Default prompt. initView copies it to the title, so setContent called before the view exists
     * still takes effect.
     */
    private var message: String = "是否确认操作"
    override fun initData() {

    }

    override fun initEvent() {
        if (null == viewBinding) {
            return
        }
        viewBinding!!.confirmButton.setOnClickListener {
            onConfirmClick(it)
        }
        viewBinding!!.cancelButton.setOnClickListener {
            onCancelClick(it)
        }
    }

    override fun initView() {
        if (null == viewBinding) {
            return
        }
        viewBinding!!.titleTextView.text = message
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        initEvent()

    }

    /**
     * Stores the text and, if the binding already exists, updates the visible title at once.
     */
    fun setContent(s: String) {
        message = s
        viewBinding?.titleTextView?.text = s
    }

    override fun getRootViewBind(): DialogConfirmCancelBinding {
        return DialogConfirmCancelBinding.inflate(
            LayoutInflater.from(context)
        )
    }

    /**
     * The listener is notified before dismiss; when none is set, the dialog simply closes.
     */
    private fun onConfirmClick(v: View) {
        onDialogConfirmListener?.onConfirm("")
        dismiss()
    }

    private fun onCancelClick(v: View) {
        onDialogConfirmListener?.onCancel()
        dismiss()

    }


}
