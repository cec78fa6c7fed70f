/*
 * Base for data-binding activities without a view model; adds nothing.
 */
package com.syvavan.libcore.base

import androidx.databinding.ViewDataBinding
import com.syvavan.libcore.mvvm.v.BaseFrameNotMVVMActivity

abstract class BaseNotMVVMActivity<VB : ViewDataBinding> : BaseFrameNotMVVMActivity<VB>() {
}
