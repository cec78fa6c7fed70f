/*
 * Base for data-binding fragments with a view model; adds nothing to BaseFrameFragment.
 */
package com.syvavan.libcore.base

import androidx.databinding.ViewDataBinding
import com.syvavan.libcore.mvvm.v.BaseFrameFragment
import com.syvavan.libcore.mvvm.vm.BaseViewModel

abstract class BaseFragment<VB : ViewDataBinding, VM : BaseViewModel> : BaseFrameFragment<VB, VM>() {



}
