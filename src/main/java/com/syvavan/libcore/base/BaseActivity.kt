/*
 * Base for data-binding activities with a view model, adding a helper that paints the status bar a
 * fixed color resource.
 */
package com.syvavan.libcore.base

import androidx.databinding.ViewDataBinding
import com.syvavan.libcore.R
import com.syvavan.libcore.mvvm.v.BaseFrameActivity
import com.syvavan.libcore.mvvm.vm.BaseViewModel

abstract class BaseActivity<VB : ViewDataBinding, VM : BaseViewModel> : BaseFrameActivity<VB, VM>() {
    //设置状态栏颜色
    fun setStatusBarColor() {
        window.statusBarColor = getColor(R.color.clolr_13171C)
    }
}
