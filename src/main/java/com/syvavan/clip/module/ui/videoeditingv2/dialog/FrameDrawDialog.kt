/*
 * Shows a full-screen dialog inflated from DialogFrameDrawBinding. After onCreate, taps on the
 * root layout, the close icon and the confirm icon each call dismiss(), and two seek bars get
 * listeners built from this dialog. onConfirmClick behaves exactly like close, so no chosen value
 * leaves the dialog through this class.
 */
package com.syvavan.clip.module.ui.videoeditingv2.dialog

import framedraw.FrameProgressListener
import framedraw.IntervalProgressListener

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.syvavan.clip.module.databinding.DialogFrameDrawBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog

/**
 * 抽帧弹窗
 */
class FrameDrawDialog(context: Context) : BaseViewBindFullDialog<DialogFrameDrawBinding?>(context) {

    override fun getRootViewBind(): DialogFrameDrawBinding {
        return DialogFrameDrawBinding.inflate(LayoutInflater.from(context))
    }

    override fun initView() {

    }

    override fun initData() {

    }

    private fun onRootClick(v: View) {
        dismiss()
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }

    private fun onConfirmClick(v: View) {
        dismiss()
    }

    override fun initEvent() {
        // With a null binding this returns early, and none of the five listeners is registered.
        if (viewBinding == null) {
            return
        }
        viewBinding!!.flRoot.setOnClickListener { v: View -> this.onRootClick(v) }
        viewBinding!!.ivClose.setOnClickListener { v: View -> this.onCloseClick(v) }
        viewBinding!!.ivConfirm.setOnClickListener { v: View -> this.onConfirmClick(v) }

        // Each seek bar gets its own listener object, constructed with this dialog instance. What
        // happens on progress changes is decided inside those listener classes.
        viewBinding!!.seekBar2.setOnSeekBarChangeListener(FrameProgressListener(this))
        viewBinding!!.seekBar3.setOnSeekBarChangeListener(IntervalProgressListener(this))
    }

    override fun onCreate() {
        super.onCreate()
        initEvent()
    }
}
