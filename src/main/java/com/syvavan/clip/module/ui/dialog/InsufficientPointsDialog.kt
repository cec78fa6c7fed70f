/*
 * Full-screen notice for insufficient points. The back icon and a tap on the root view only
 * dismiss it. The recharge button dismisses it and then ends the hosting activity with result code
 * 1005, so whoever started that activity for a result can react.
 */
package com.syvavan.clip.module.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import com.syvavan.clip.module.databinding.DialogInsufficientPointsBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog

/**
 * 积分不足提示Dialog
 */
class InsufficientPointsDialog(context: Context) : BaseViewBindFullDialog<DialogInsufficientPointsBinding>(context) {

    override fun getRootViewBind(): DialogInsufficientPointsBinding {
        return DialogInsufficientPointsBinding.inflate(LayoutInflater.from(context))
    }

    override fun onCreate() {
        super.onCreate()
        initEvent()
    }

    override fun initView() {

    }

    override fun initData() {
    }

    override fun initEvent() {
        viewBinding?.run {
            rootView.setOnClickListener {
                dismiss()
            }
            ivBack.setOnClickListener {
                dismiss()
            }

            // Dismiss happens first, then setResult(1005) is called before finish so the result is
            // delivered along with the closing activity.
            btnRecharge.setOnClickListener {
                dismiss()
                // The cast fails when the dialog was built from a non-Activity context; the catch
                // prints the trace, and the host is then neither given a result nor finished.
                try {
                    (context as Activity).setResult(1005)
                    (context as Activity).finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
