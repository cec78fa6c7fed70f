/*
 * A modal loading dialog that shows a caption and an optional back button, whose tap is handed to
 * onBackListener. Its builder blocks dismissal by back press or outside touch, so the caller
 * decides when it closes. setText and setShowBackButton store their values in fields and also
 * update the views if they exist. initView, run from onCreate before initEvent, copies those
 * fields into the views, so either call works before or after the layout exists.
 */
package com.syvavan.clip.module.ui.secondreation.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.syvavan.clip.module.databinding.DialogLoadingTaskBinding
import com.qiwu.app.base.dialog.BaseViewBindDialog

class LoadingTaskDialog(context: Context) : BaseViewBindDialog<DialogLoadingTaskBinding>(context) {

    // 返回按钮点击监听
    var onBackListener: (() -> Unit)? = null
    
    // 加载文本
    private var loadingText: String = "加载中..."
    
    // 是否显示返回按钮
    private var showBackButton: Boolean

    init {
        builder.dismissOnBackPressed(false).dismissOnTouchOutside(false)
        showBackButton = true
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        initEvent()
    }

    override fun initEvent() {
        if (viewBinding == null) return
        viewBinding!!.btBack.setOnClickListener(this::onBackButtonClick)
    }

    override fun initView() {
        if (viewBinding == null) return
        viewBinding!!.tvLoading.text = loadingText
        viewBinding?.btBack?.visibility = if (showBackButton) View.VISIBLE else View.GONE
        // 设置返回按钮文本
        viewBinding!!.btBack.text = "返回任务列表"
    }

    override fun initData() {
    }

    override fun getRootViewBind(): DialogLoadingTaskBinding {
        return DialogLoadingTaskBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * Does not dismiss the dialog itself; with no listener set the tap does nothing.
     */
    private fun onBackButtonClick(view: View) {
        onBackListener?.invoke()
    }

    // 设置加载文本
    fun setText(text: String) {
        loadingText = text
        viewBinding?.tvLoading?.text = text
    }

    // 设置是否显示返回按钮
    fun setShowBackButton(show: Boolean) {
        showBackButton = show
        viewBinding?.btBack?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
