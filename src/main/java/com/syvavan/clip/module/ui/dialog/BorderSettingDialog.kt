/*
 * A border-style picker that lists styles in a horizontal RecyclerView backed by
 * BorderStyleAdapter. A tapped style's path string goes through onBorderSelected to
 * onBorderClickListener. initView creates the adapter and must run before initEvent, which reads
 * the adapter to hook its onPathSelected callback. The cancel, confirm and root-view taps only
 * close the dialog.
 */
package com.syvavan.clip.module.ui.dialog

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.clip.ui.BorderStyleAdapter
import com.syvavan.clip.module.databinding.DialogBorderSettingBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog

/**
 * 描边设置弹窗
 */
@Deprecated("废弃")
class BorderSettingDialog protected constructor() :
    BaseViewBindFullDialog<DialogBorderSettingBinding>(null) {

    /**
     * A lateinit field assigned only in initView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    public lateinit var borderStyleAdapter: BorderStyleAdapter

    /**
     * 描边选择监听
     */
    public var onBorderClickListener: ((String) -> Unit)? = null

    override fun initData() {
        throw NullPointerException()
    }

    override fun initView() {
        borderStyleAdapter = BorderStyleAdapter()
        viewBinding?.apply {
            // The list scrolls horizontally, with reverseLayout false so it runs in normal order.
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            recyclerView.adapter = borderStyleAdapter
        }
    }

    override fun initEvent() {
        viewBinding?.apply {
            //根视图点击事件
            rootView.setOnClickListener {
                onRootClick(it)
            }
            //取消
            ivCancel.setOnClickListener {
                onCancelClick(it)
            }
            //确认
            ivConfirm.setOnClickListener {
                onConfirmClick(it)
            }
            // Replaces any earlier onPathSelected handler on the adapter, so only this dialog
            // receives selections.
            borderStyleAdapter.onPathSelected = {
                onBorderSelected(it)
            }
        }
    }

    /**
     * 关闭弹窗
     */
    private fun onRootClick(v: View) {
        dismiss()
    }

    /**
     * 点击取消
     */
    private fun onCancelClick(v: View) {
        dismiss()
    }

    /**
     * 点击确认
     */
    private fun onConfirmClick(v: View) {
        // Confirm only closes the dialog. Each selection was already reported when it was tapped,
        // so cancel does not undo it either.
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        throw NullPointerException()
    }

    /**
     * 选择边框
     */
    private fun onBorderSelected(borderPath: String) {
        onBorderClickListener?.invoke(borderPath)
    }

    override fun getRootViewBind(): DialogBorderSettingBinding {
        return DialogBorderSettingBinding.inflate(LayoutInflater.from(context))
    }
}
