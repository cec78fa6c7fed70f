/*
 * A full-screen background menu whose three entries each open a new CanvasDialog with a type code:
 * 1 for color, 2 for style and 3 for blur. The sub-dialog's color, style and blur callbacks are
 * routed through notifyColorChanged, notifyStyleChanged and notifyBlurChanged to this dialog's own
 * three listeners. A caller therefore only sets listeners here and never touches CanvasDialog. The
 * isFinish flag is passed through unchanged, and this menu stays open while the sub-dialog is
 * shown.
 */
package com.syvavan.clip.module.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.syvavan.clip.module.bean.CanvasStyle
import com.syvavan.clip.module.bean.MultiColorInfo
import com.syvavan.clip.module.databinding.DialogBackgroundSettingBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog

/**
 * 背景设置弹窗
 */
class BackgroundSettingDialog constructor(context: Context) : BaseViewBindFullDialog<DialogBackgroundSettingBinding>(context) {

    val TAG = "BackgroundSettingDialog"

    /**
     * A null listener silently drops that kind of change. Each listener is read when a change
     * arrives, so reassigning it while a sub-dialog is open still takes effect.
     */
    public var onClickColorListener: ((colorInfo: MultiColorInfo, isFinish: Boolean) -> Unit)? = null
    public var onClickStyleListener: ((canvasStyle: CanvasStyle, isFinish: Boolean) -> Unit)? = null
    public var onClickBlurListener: ((blurValue: Float, isFinish: Boolean) -> Unit)? = null

    override fun onCreate() {
        super.onCreate()
        initEvent()
    }

    /**
     * 初始化数据
     */
    override fun initData() {

    }

    /**
     * 初始化视图
     */
    override fun initView() {

    }

    /**
     * 初始化事件
     */
    override fun initEvent() {
        viewBinding?.apply {
            //根视图点击事件
            rootView.setOnClickListener {
                onRootClick(it)
            }
            //返回
            ivBack.setOnClickListener {
                onBackClick(it)
            }
            //画布颜色
            llCanvasColor.setOnClickListener {
                onCanvasColorClick(it)
            }
            //画布样式
            llCanvasStyle.setOnClickListener {
                onCanvasStyleClick(it)
            }
            //画布模糊
            llCanvasBlur.setOnClickListener {
                onCanvasBlurClick(it)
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
     * 点击返回
     */
    private fun onBackClick(v: View) {
        dismiss()
    }

    /**
     * 点击画布颜色
     */
    private fun onCanvasColorClick(v: View) {
        // Type code 1 opens the color panel, the same code used by the style (2) and blur (3)
        // handlers below.
        showCanvasDialog(1)
    }

    /**
     * 点击画布样式
     */
    private fun onCanvasStyleClick(v: View) {
        showCanvasDialog(2)
    }

    /**
     * 点击画布模糊
     */
    private fun onCanvasBlurClick(v: View) {
        showCanvasDialog(3)
    }

    /**
     * 显示画布设置子弹窗
     */
    fun showCanvasDialog(type: Int) {
        // A fresh CanvasDialog is created on every tap, and all three callbacks are wired whatever
        // the type. Opening color twice therefore gives two independent sub-dialogs that both
        // report here.
        CanvasDialog(context,type).apply {
            onClickColorListener = { info, isFinish ->
                notifyColorChanged(info, isFinish)
            }
            onClickStyleListener = { style, isFinish ->
                notifyStyleChanged(style, isFinish)
            }
            onClickBlurListener = { blurValue, isFinish ->
                notifyBlurChanged(blurValue, isFinish)
            }
        }.show()
    }

    /**
     * 触发颜色修改回调
     */
    public fun notifyColorChanged(colorInfo: MultiColorInfo, isFinish: Boolean) {
        // A no-op when no listener is set; the same holds for the style and blur notifiers.
        onClickColorListener?.invoke(colorInfo, isFinish)
    }

    /**
     * 触发样式类型修改回调
     */
    public fun notifyStyleChanged(canvasStyle: CanvasStyle, isFinish: Boolean) {
        onClickStyleListener?.invoke(canvasStyle, isFinish)
    }

    /**
     * 触发模糊修改回调
     */
    public fun notifyBlurChanged(blurValue: Float, isFinish: Boolean) {
        onClickBlurListener?.invoke(blurValue, isFinish)
    }

    override fun getRootViewBind(): DialogBackgroundSettingBinding {
        return DialogBackgroundSettingBinding.inflate(LayoutInflater.from(context))
    }
}
