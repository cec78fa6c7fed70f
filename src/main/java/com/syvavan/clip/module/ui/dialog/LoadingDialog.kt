/*
 * Loading indicator that cannot be closed with back or an outside touch, so its owner must dismiss
 * it in code. It shows a message and an optional percentage.
 */
package com.syvavan.clip.module.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import com.syvavan.clip.module.databinding.DialogLoadingBinding
import com.lxj.xpopup.XPopup
import com.qiwu.app.base.dialog.BaseViewBindDialog

class LoadingDialog(context: Context) : BaseViewBindDialog<DialogLoadingBinding>(context) {
    /**
     * initView reads this during onCreate, so a value assigned before creation appears on first
     * display; after that, use setText.
     */
    var loadingText = "加载中..."

    init {
        // Set in init so both flags are on the builder before the dialog is first shown.
        getBuilder().dismissOnBackPressed(false).dismissOnTouchOutside(false)
    }

    override fun getRootViewBind(): DialogLoadingBinding {
        return DialogLoadingBinding.inflate(LayoutInflater.from(context))
    }

    override fun onCreate() {
        super.onCreate()
        initView()
    }

    override fun initView() {
        viewBinding?.tvLoading?.text = loadingText
    }

    override fun initData() {
    }

    override fun initEvent() {
    }

    @SuppressLint("SetTextI18n")
    fun setProgress(progress: String) {
        // Adds a percent sign, so setProgress("42") shows "42%"; while the binding is null the
        // call does nothing.
        viewBinding?.tvLoadingProgress?.text = progress + "%"
    }

    fun setText(text: String) {
        loadingText = text
        viewBinding?.tvLoading?.text = loadingText
    }

}
