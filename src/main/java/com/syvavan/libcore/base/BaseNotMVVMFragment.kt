/*
 * Base for data-binding fragments without a view model; adds nothing.
 */
package com.syvavan.libcore.base

import androidx.databinding.ViewDataBinding
import com.syvavan.libcore.mvvm.v.BaseFrameNotMVVMFragment

abstract class BaseNotMVVMFragment<VB : ViewDataBinding> : BaseFrameNotMVVMFragment<VB>() {
}
